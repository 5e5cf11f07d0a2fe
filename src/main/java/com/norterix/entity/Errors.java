package com.norterix.entity;

/**
 * Errors of a server call, shown to the user by their code. 10001 transport failure, 10002 no
 * head, 10004 reply not mappable, 10005 empty request, 10006 no api code or url, 10007 empty
 * reply, 10008 invalid JSON, 65535 any other code.
 */
public enum Errors {
	E_1(1), E_2(2), E_3(3),
	E_10001(10001), E_10002(10002), E_10003(10003), E_10004(10004),
	E_10005(10005), E_10006(10006), E_10007(10007), E_10008(10008),
	E_65535(65535);

	private final int code;

	Errors(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return String.valueOf(code);
	}
}
