/*
 * Carries a dialog's code, title and content; each string is null until its setter runs.
 */
package org.greenrobot.eventbus;

public class DialogEvent extends BaseEvent{
	String dialogContent;
	/**
	 * One value for code; setCode accepts any string and does not check against it.
	 */
	public static final String VOICE_FAILED_DIALOG="voice_failed_dialog";
	String code;
	String title;
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


	public String getDialogContent() {
		return dialogContent;
	}

	public void setDialogContent(String dialogContent) {
		this.dialogContent = dialogContent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
