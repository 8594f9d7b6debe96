package org.greenrobot.eventbus;

/**
 * Voice-reading state for the reader: code names what happened ("showProgressDialog",
 * "readFinish", "loadPageEnd", ...), index the sentence being read, sentenceLength its length and
 * errorType the error text of a failed load.
 */
public class VoiceEvent extends BaseEvent {
	String code;
	int index;
	int sentenceLength;
	String errorType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getSentenceLength() {
		return sentenceLength;
	}

	public void setSentenceLength(int sentenceLength) {
		this.sentenceLength = sentenceLength;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}
}
