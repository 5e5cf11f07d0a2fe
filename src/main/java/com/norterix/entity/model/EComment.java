/*
 * Holds one user comment on a commodity: author name and picture, text, time, rating and two image
 * lists, all read-only. It is Serializable, so both lists go with it when it is serialized.
 */
package com.norterix.entity.model;

import java.io.Serializable;
import java.util.List;

/**
 * User comment on a commodity.
 */
public class EComment implements Serializable {
	private String UserName;
	private String UserPic;
	private String CommentContent;
	private String CommentTime;
	private String CommentRate;
	/**
	 * Small and large images are kept as separate lists; nothing here ties their lengths or order
	 * together.
	 */
	private List<String> CommentImages;
	private List<String> CommentBigImages;

	public String getUserName() {
		return UserName;
	}

	public String getUserPic() {
		return UserPic;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public String getCommentRate() {
		return CommentRate;
	}

	public List<String> getCommentImages() {
		return CommentImages;
	}

	public List<String> getCommentBigImages() {
		return CommentBigImages;
	}
}
