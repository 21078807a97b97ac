/*
 * Maps ViewerContentTypeConfig to and from saved settings. newInstance gives an empty object, and
 * configure binds each of its four fields to a named property through getter and setter
 * references.
 */
package com.solsavo.gui.transaction.viewers;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class ViewerContentTypeConfigSerializer implements ConfigurableSupport {
	@Override
	public final void configure(@NonNull PropertyBinder c, @NonNull String name, @NonNull Object o, @NonNull SerializationContext ctx) {
		ViewerContentTypeConfig viewerContentTypeConfig = (ViewerContentTypeConfig)o;
		// These strings name the stored properties, so they must match the names in saved settings
		// for values to be read back.
		c.bindNamed("type", TransactionViewer.ViewerContentType.class, viewerContentTypeConfig::getType, viewerContentTypeConfig::setType);
		c.bindNamed("protobufMessageType", String.class, viewerContentTypeConfig::getProtobufMessageType, viewerContentTypeConfig::setProtobufMessageType);
		c.bindBoolean("json", viewerContentTypeConfig::isJson, viewerContentTypeConfig::setJson);
		c.bindBoolean("protobufDelimited", viewerContentTypeConfig::getProtobufDelimited, viewerContentTypeConfig::setProtobufDelimited);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new ViewerContentTypeConfig();
	}
}
