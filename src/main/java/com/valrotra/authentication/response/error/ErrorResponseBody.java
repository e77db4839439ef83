package com.valrotra.authentication.response.error;

/**
 * The code and description of an error answer.
 */
public class ErrorResponseBody {

	private String code;
	private String desc;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
