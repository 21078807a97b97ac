/*
 * One viewer mapping: a location that transactions are matched against, plus the viewer configs
 * for the request and response sides. Lombok @Data generates the accessors, equals and hashCode.
 * clone and copy both go through cloneMapping, which uses Object.clone and returns null when
 * cloning is not supported.
 */
package com.solsavo.gui.transaction.viewers;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;

@Data
public class ViewerContentTypeMapping implements LocationMatch {

    /**
     * A new mapping starts enabled.
     */
    private boolean enabled = true;
    private Location location;
    private ViewerContentTypeConfig requestType;
    private ViewerContentTypeConfig responseType;

    /**
     * Object.clone copies the fields, so the clone refers to the same location and config objects.
     */
    private ViewerContentTypeMapping cloneMapping() {
        try {
            return (ViewerContentTypeMapping) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "TransactionViewerContentTypeManager.ViewerContentTypeMapping(enabled=" + this.isEnabled() + ", location=" + this.getLocation()
                + ", requestType=" + this.getRequestType() + ", responseType=" + this.getResponseType() + ")";
    }

    @Override
    public Object clone() {
        return cloneMapping();
    }

    @Override
    public final LocationMatch copy() {
        return cloneMapping();
    }
}
