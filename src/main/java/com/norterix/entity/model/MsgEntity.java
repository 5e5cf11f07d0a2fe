/*
 * Holds one message center entry that can only be read: its id, title, time, two content texts,
 * image, link type and value, and the related order id.
 */
package com.norterix.entity.model;

/**
 * Message of the message center; HrefType and HrefValue say what it opens.
 */
public class MsgEntity {
	private String MessageId;
	private String MessageTitle;
	private String MessageTime;
	/**
	 * The content is split into two separate strings, and either one may be null when it is
	 * absent.
	 */
	private String MessageContent1;
	private String MessageContent2;
	private String ImgUrl;
	private String HrefType;
	private String HrefValue;
	private String OrderId;

	public String getMessageId() {
		return MessageId;
	}

	public String getMessageTitle() {
		return MessageTitle;
	}

	public String getMessageTime() {
		return MessageTime;
	}

	public String getMessageContent1() {
		return MessageContent1;
	}

	public String getMessageContent2() {
		return MessageContent2;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getHrefType() {
		return HrefType;
	}

	public String getHrefValue() {
		return HrefValue;
	}

	public String getOrderId() {
		return OrderId;
	}
}
