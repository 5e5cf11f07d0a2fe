package com.norterix.entity.model;

/**
 * Reply of an ehttp call: whether it succeeded, the server's message and the data.
 */
public class BaseResponseBean<T> {
	private boolean IsSuccessful;
	private String Message;
	private T Data;

	public boolean isSuccessful() {
		return IsSuccessful;
	}

	public String getMessage() {
		return Message;
	}

	public T getData() {
		return Data;
	}
}
