/*
 * Viewer settings for one transaction side: the viewer type plus protobuf options. Lombok @Data
 * supplies accessors, equals and hashCode, while toString is written out by hand.
 */
package com.solsavo.gui.transaction.viewers;

import lombok.Data;

@Data
public final class ViewerContentTypeConfig implements Cloneable {
	private TransactionViewer.ViewerContentType type;
	private String protobufMessageType;
	private boolean json = false;
	/**
	 * Unlike json, which defaults to false, this is a Boolean and stays null until it is set.
	 */
	private Boolean protobufDelimited;

	public ViewerContentTypeConfig() {
	}

	public ViewerContentTypeConfig(TransactionViewer.ViewerContentType type, String protobufMessageType, boolean json,
																 Boolean protobufDelimited) {
		this.type = type;
		this.protobufMessageType = protobufMessageType;
		this.json = json;
		this.protobufDelimited = protobufDelimited;
	}

	@Override
	public final String toString() {
		return "TransactionViewerContentTypeManager.ViewerContentTypeConfig(type=" + getType() + ", protobufMessageType="
				+ getProtobufMessageType() + ", json=" + isJson() + ", protobufDelimited=" + getProtobufDelimited() + ")";
	}
}
