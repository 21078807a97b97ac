/*
 * A viewer rule: a location pattern, an enabled flag and the viewer settings for each side; clone
 * and copy return the same kind of shallow copy.
 */
package com.solsavo.gui.transaction.viewers;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;

@Data
public class ContentTypeMapping implements LocationMatch {
	private boolean enabled = true;
	private Location location;
	private ViewerContentTypeConfig requestType;
	private ViewerContentTypeConfig responseType;

	/**
	 * Object.clone copies fields only, so the copy shares the Location and both config objects
	 * with the original; null comes back if cloning is refused.
	 */
	private ContentTypeMapping shallowCopy() {
		try {
			return (ContentTypeMapping) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "TransactionViewerContentTypeManager.ViewerContentTypeMapping(enabled=" + isEnabled() + ", location=" + getLocation()
				+ ", requestType=" + getRequestType() + ", responseType=" + getResponseType() + ")";
	}

	@Override
	public Object clone() {
		return this.shallowCopy();
	}

	@Override
	public final LocationMatch copy() {
		return this.shallowCopy();
	}
}
