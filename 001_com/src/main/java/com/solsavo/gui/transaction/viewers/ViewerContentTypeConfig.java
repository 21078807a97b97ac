/*
 * A value object for a viewer content type choice plus its protobuf options, with getters and
 * setters generated by Lombok. equals and hashCode both use all four fields with null-aware
 * checks, so configs holding the same values are equal and hash alike.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class ViewerContentTypeConfig implements Cloneable {
	
	private ViewerContentType contentType;
	private String protobufMessageType;
	/**
	 * json is a primitive defaulting to false, while protobufDelimited is a Boolean that may be
	 * null.
	 */
	private boolean json = false;
	private Boolean protobufDelimited;
	
	/**
	 * No-argument form used by ViewerConfigSerializer.create; every field starts null except json.
	 */
	public ViewerContentTypeConfig() {
		super();
	}

	public ViewerContentTypeConfig(ViewerContentType contentType, String protobufMessageType, boolean json, Boolean protobufDelimited) {
		this.contentType = contentType;
		this.protobufMessageType = protobufMessageType;
		this.json = json;
		this.protobufDelimited = protobufDelimited;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ViewerContentTypeConfig other)) return false;
		if (isJson() != other.isJson()) return false;
		Boolean delimited = getProtobufDelimited();
		Boolean otherDelimited = other.getProtobufDelimited();
		// A null delimited flag equals only another null, so null and false differ.
		if (delimited == null ? otherDelimited != null : !delimited.equals(otherDelimited)) return false;
		ViewerContentType type = getContentType();
		ViewerContentType otherType = other.getContentType();
		if (type == null ? otherType != null : !type.equals(otherType)) return false;
		String messageType = getProtobufMessageType();
		String otherMessageType = other.getProtobufMessageType();
		if (messageType == null ? otherMessageType != null : !messageType.equals(otherMessageType)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Uses 59 as the multiplier and 43 for null fields; json true starts at 59+79=138 before
		// the other fields are folded in.
		int result = 59 + (isJson() ? 79 : 97);
		Boolean delimited = getProtobufDelimited();
		result = result * 59 + (delimited == null ? 43 : delimited.hashCode());
		ViewerContentType type = getContentType();
		result = result * 59 + (type == null ? 43 : type.hashCode());
		String messageType = getProtobufMessageType();
		return result * 59 + (messageType == null ? 43 : messageType.hashCode());
	}

	@Override
	public String toString() {
		return "TransactionViewerContentTypeManager.ViewerContentTypeConfig(type=" + getContentType() + ", protobufMessageType="
				+ getProtobufMessageType() + ", json=" + isJson() + ", protobufDelimited=" + getProtobufDelimited() + ")";
	}
	
}
