package com.xk72.amf.rpc;

import java.io.IOException;
import java.util.ArrayList;

import com.elnera.AMFBody;
import com.elnera.AMFContext;
import com.elnera.AMFMixedArray;
import com.elnera.AMFParser;
import com.elnera.AMFTypedObject;
import com.elnera.AMFWrappedValue;
import com.elnera.AMFWrapper;
import com.elnera.AmfMessage;

/**
 * The remote calls of an AMF remoting exchange: each request body is a call, paired with the
 * response body that answers it.
 */
public final class AMFRPC {

	/**
	 * The calls of an exchange, in request order.
	 */
	public static final class AMFMethodList extends ArrayList<RpcMessage> {
		private static final long serialVersionUID = 1L;
	}

	private AMFRPC() {
	}

	public static AmfMessage decode(byte[] data, AMFContext context) throws IOException {
		return new AMFParser(context).parse(data);
	}

	/**
	 * Pairs the request bodies with the response bodies whose target is their response URI plus
	 * "/onResult" or "/onStatus". A Flex message (target "null") is named by its destination and
	 * operation, and its parameters are the message body.
	 *
	 * @param transaction the exchange the messages come from
	 * @param response the response message, or null when there is none
	 */
	public static AMFMethodList getMethods(Object transaction, AmfMessage request, AmfMessage response) {
		final AMFMethodList methods = new AMFMethodList();
		if (request == null) {
			return methods;
		}
		for (AMFBody body : request.getBodies()) {
			final RpcMessage method = new RpcMessage();
			method.setName(body.getTarget());
			method.setType("AMF" + request.getVersion());
			method.setValue(body.getData());
			final AMFTypedObject flex = flexMessage(body.getData());
			if (flex != null) {
				final Object operation = flex.get("operation");
				final Object destination = flex.get("destination");
				method.setType(flex.getName());
				method.setName((destination != null ? destination + "." : "") + (operation != null ? operation : flex.getName()));
				method.setValue(flex.get("body"));
			}
			if (response != null && body.getResponse() != null) {
				for (AMFBody reply : response.getBodies()) {
					final String target = reply.getTarget();
					if (target != null && (target.equals(body.getResponse() + "/onResult") || target.equals(body.getResponse() + "/onStatus"))) {
						method.setExtra(reply.getData());
						break;
					}
				}
			}
			methods.add(method);
		}
		return methods;
	}

	/**
	 * The Flex message that an AMF3 request body carries as its only parameter, or null.
	 */
	private static AMFTypedObject flexMessage(Object data) {
		Object o = data;
		if (o instanceof java.util.List<?> && ((java.util.List<?>) o).size() == 1) {
			o = ((java.util.List<?>) o).get(0);
		}
		if (o instanceof AMFWrapper) {
			o = ((AMFWrapper) o).getReferable();
		}
		if (o instanceof AMFTypedObject && ((AMFMixedArray) o).get("operation") != null) {
			final Object operation = ((AMFTypedObject) o).get("operation");
			if (operation instanceof AMFWrappedValue || operation instanceof String) {
				return (AMFTypedObject) o;
			}
		}
		return null;
	}
}
