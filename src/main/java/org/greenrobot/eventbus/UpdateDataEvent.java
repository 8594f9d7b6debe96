/*
 * Mutable event carrying a code string plus optional values: an id, an index, a group position, a
 * paragraph and a flag. Each setter works independently, and unset fields keep their initial
 * values.
 */
package org.greenrobot.eventbus;

import com.nornenix.app.webservice.Entity;

public class UpdateDataEvent extends BaseEvent{
	/**
	 * These are values for code, but setCode does not restrict code to them.
	 */
	public static final String UPDATE_CATALOG="update_catalog";
	public static final String SEND_PARAGRAPH_COMMENT="send_paragraph_comment";
	public static final String DELETE_PARAGRAPH_COMMENT="delete_paragraph_comment";
	long ccId=0;
	String code;
	/**
	 * getIndex returns -100, not 0, when setIndex was never called.
	 */
	int index=-100;
	int groupPosition;
	Entity.Paragraph paragraph;
	/**
	 * isIncreasedComment returns true unless setIsIncreasedComment(false) has run.
	 */
	boolean isIncreasedComment=true;
	public Entity.Paragraph getParagraph() {
		return paragraph;
	}
	public void setParagraph(Entity.Paragraph paragraph) {
		this.paragraph = paragraph;
	}
	public int getGroupPosition() {
		return groupPosition;
	}
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}
	public boolean isIncreasedComment() {
		return isIncreasedComment;
	}
	public void setIsIncreasedComment(boolean isIncreasedComment) {
		this.isIncreasedComment = isIncreasedComment;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code){
		this.code=code;
	}
	public long getCcId() {
		return ccId;
	}

	public void setCcId(long ccId) {
		this.ccId = ccId;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

}
