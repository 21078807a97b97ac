/*
 * Reads and writes a MutableExternalProxyConfiguration under the tag
 * "mutableExternalProxyConfiguration". configure binds each named property to a getter and setter
 * on the object, and createInstance gives an empty object for configure to fill.
 */
package com.solsavo.config;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;
import com.xk72.proxy.ConnectionInfo;

import org.eclipse.jdt.annotation.NonNull;

public final class MutableExternalProxySerializer implements TagSerializer {
	@Override
	public final @NonNull String getTagName() {
		return "mutableExternalProxyConfiguration";
	}

	@Override
	public final void configure(@NonNull SerializationNode node, @NonNull String name, @NonNull Object obj, @NonNull SerializationContext context) {
		ConnectionInfo config = (ConnectionInfo) obj;

		SerializationNode child = node;
		// The object must be a MutableExternalProxyConfiguration, or the cast throws
		// ClassCastException; setters come from it, and some getters come from the ConnectionInfo
		// view.
		MutableExternalProxyConfiguration _config = (MutableExternalProxyConfiguration) config;
		child.booleanProperty("active", _config::isActive, _config::setActive);
		child.booleanProperty("requiresAuthentication", config::isRequiresAuthentication, _config::setRequiresAuthentication);
		child.objectProperty("host", String.class, config::getHost, _config::setHost);
		child.intProperty("port", config::getPort, _config::setPort);
		child.objectProperty("domain", String.class, config::getDomain, _config::setDomain);
		child.objectProperty("username", String.class, _config::getUsername, _config::setUsername);
		// The password is handled only in its stored encryptedPassword form.
		child.objectProperty("encryptedPassword", String.class, _config::getEncryptedPassword, _config::setEncryptedPassword);
	}

	@Override
	public final @NonNull Object createInstance() {
		return new MutableExternalProxyConfiguration();
	}
}
