/*
 * Tells the serialization code how to persist a ViewerContentTypeConfig: create supplies a blank
 * instance, and configure binds its four fields as named properties through getter and setter
 * references, so saving and loading go through the config's own accessors.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class ViewerConfigSerializer implements ConfigurableSerializer {

	@Override
	public final void configure(@NonNull PropertyBinder node, @NonNull String key, @NonNull Object o, @NonNull SerializationContext s) {
		// The cast expects a ViewerContentTypeConfig, such as one from create; any other type
		// throws ClassCastException.
		final ViewerContentTypeConfig config = (ViewerContentTypeConfig)o;
		// The key "type" differs from the field name contentType; renaming it changes the key
		// saved data is read from.
		node.addProperty("type", ViewerContentType.class, config::getContentType, config::setContentType);
		node.addProperty("protobufMessageType", String.class, config::getProtobufMessageType, config::setProtobufMessageType);
		node.addBooleanProperty("json", config::isJson, config::setJson);
		node.addBooleanProperty("protobufDelimited", config::getProtobufDelimited, config::setProtobufDelimited);
	}

	@Override
	public final @NonNull Object create() {
		return new ViewerContentTypeConfig();
	}
}
