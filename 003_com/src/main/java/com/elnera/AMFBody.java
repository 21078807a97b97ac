package com.elnera;

/**
 * A body of an AMF message: a call to the target (or a reply to it), whose reply goes to the
 * response URI.
 */
public class AMFBody {
	private String target;
	private String response;
	private Object data;

	public AMFBody(String target, String response, Object data) {
		this.target = target;
		this.response = response;
		this.data = data;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
