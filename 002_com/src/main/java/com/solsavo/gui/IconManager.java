package com.solsavo.gui;

import com.solsavo.gui.session.trees.EncryptedNodeGroup;
import com.solsavo.gui.session.trees.GroupNode;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;
import com.solsavo.validator.ValidationTarget;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.ContentTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class IconManager {

	private static Properties iconMap = new Properties();

	static {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("iconmap.properties")) {
			iconMap.load(in);
		} catch (IOException e) {
			log.warn(e.toString(), e);
		}
	}

	/**
	 * Drops any parameters after ';', tries the exact name, then tries the part up to and
	 * including the first '/'. For example, "text/html; charset=UTF-8" tries "text/html" and then
	 * "text/".
	 */
	public static String iconForName(String name) {
		if (name == null) {
			return null;
		} else {
			int index;
			if ((index = name.indexOf(";")) != -1) {
				name = name.substring(0, index).trim();
			}
			String icon;
			if ((icon = iconMap.getProperty(name)) == null) {
				if ((index = name.indexOf("/")) != -1) {
					name = name.substring(0, index + 1);
				}
				icon = iconMap.getProperty(name);
			}
			return icon;
		}
	}

	/**
	 * Apart from transactions, these are fixed names returned as they are rather than map lookups;
	 * an unrecognised node type gives null.
	 */
	public static String iconForModel(ModelNode2 node) {
		if (node instanceof TransactionRecord)
			return iconForTransaction((TransactionRecord) node);
		else if (node instanceof TransactionPair) {
			return "edit";
		} else if (node instanceof ValidationTarget) {
			ValidationTarget validateNode = (ValidationTarget) node;
			// A node not yet validated shows waiting, then unknown is checked, then valid. An
			// invalid node shows exception only when it has errors, otherwise valid-warnings.
			if (validateNode.isValidated()) {
				if (!validateNode.isUnknown()) {
					if (validateNode.isValid()) {
						return "valid";
					} else {
						if (validateNode.getErrorCount() > 0) {
							return "exception";
						} else {
							return "valid-warnings";
						}
					}
				} else {
					return "unknown";
				}
			} else {
				return "waiting";
			}
		} else if (node instanceof Host2) {
			Host2 host = (Host2) node;
			// Among secure schemes, wss wins first, then HTTP/2 over a tunnel, then tunnel, then
			// HTTP/2; any other secure host falls back to host-http.
			if (HttpUtils.isSecureScheme(host.getScheme())) {
				if ("wss".equals(host.getScheme())) {
					return "host-websocket";
				} else if (host.isHttp2() && host.isTunnel()) {
					return "host-http2-secure";
				} else if (host.isTunnel()) {
					return "host-secure";
				} else if (host.isHttp2()) {
					return "host-http2";
				} else {
					return "host-http";
				}
			} else if ("http".equals(host.getScheme())) {
				return "host-http";
			} else if ("ws".equals(host.getScheme())) {
				return "host-websocket";
			} else {
				return "host-socket";
			}
		} else if (node instanceof GroupNode) {
			return "otherhosts";
		} else if (node instanceof EncryptedNodeGroup) {
			return "encrypted";
		} else {
			return null;
		}
	}

	public static String iconForTransaction(TransactionRecord x) {
		String icon = null;
		ProxyEventStatus status = x.getStatus();
		// Request and connection states show upload, a fully received request shows waiting, and a
		// response still arriving shows download.
		switch (status) {
		case BEFORE:
		case RECEIVED_REQUEST_FIRST_LINE:
		case RECEIVED_REQUEST_URL:
		case RECEIVED_REQUEST_HEADER:
		case RESOLVING:
		case CONNECTING:
		case CONNECTED:
		case RECEIVING_REQUEST_BODY:
			icon = iconMap.getProperty("upload");
			break;
		case RECEIVED_REQUEST_BODY:
			icon = iconMap.getProperty("waiting");
			break;
		case RECEIVED_RESPONSE_HEADER:
		case RECEIVING_RESPONSE_BODY:
			icon = iconMap.getProperty("download");
			break;
		case RECEIVED_RESPONSE_BODY:
		case COMPLETE:
			// Finished transactions check websocket first, then tunnel (ssl when the protocol is
			// https), then the response; with no response header the icon stays null here.
			if (x.isWebSocket()) {
				icon = iconMap.getProperty("websocket");
			} else if (x.isTunnel()) {
				if ("https".equals(x.getProtocol())) {
					icon = iconMap.getProperty("ssl");
				} else {
					icon = iconMap.getProperty("tunnel");
				}
			} else if (x.getResponseHeader() != null) {
				int statusCode = x.getResponseStatus2();
				// The exact status code key is tried first, then its class, then the content type.
				// For example, 404 tries "404", then "4xx", then the icon for the resolved MIME
				// type.
				if ((icon = iconMap.getProperty("" + statusCode)) == null
						&& (icon = iconMap.getProperty((statusCode / 100) + "xx")) == null) {
					icon = iconForName(ContentTypes.resolveMimeType(x.getResponseHeader(), false, x.getPath()));
				}
			}
			break;
		case EXCEPTION:
			icon = iconMap.getProperty("exception");
			break;
		case BLOCKED:
			icon = iconMap.getProperty("blocked");
			break;
		default:
			break;
		}
		// Whatever the status, a transaction that produced no icon still shows exception when it
		// carries an exception.
		if (icon == null) {
			if (x.getException() != null) {
				icon = iconMap.getProperty("exception");
			}
		}
		return icon;
	}

}
