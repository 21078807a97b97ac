/*
 * Mutable holder for one AMF remoting message: target and response URIs plus untyped body and
 * result objects, with no checks in any setter.
 */
package com.xk72.amf.rpc;

public final class AMFMessage {
	private String targetURI;
	private String responseURI;
	private Object body;
	private Object result;

	public final String getTargetURI() {
		return targetURI;
	}

	public final void setTargetURI(String targetURI) {
		this.targetURI = targetURI;
	}

	public final Object getBody() {
		return body;
	}

	public final void setBody(Object body) {
		this.body = body;
	}

	public final Object getResult() {
		return result;
	}

	public final void setResult(Object result) {
		this.result = result;
	}

	@Override
	public final String toString() {
		// Returns null until setTargetURI has been called, since the field starts unset.
		return targetURI;
	}

	public final String getResponseURI() {
		return responseURI;
	}

	public final void setResponseURI(String responseURI) {
		this.responseURI = responseURI;
	}
}
