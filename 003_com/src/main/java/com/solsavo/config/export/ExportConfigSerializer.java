/*
 * Describes how a CharlesExport is serialized under the type name charles-export. newInstance
 * supplies an empty export. configure binds each section of a given export to a named property.
 * Each binding pairs a serializer factory with getter and setter method references on that same
 * instance, so every section is reached only through the export's own accessors.
 */
package com.solsavo.config.export;

import com.solsavo.config.BypassConfigSerializer;
import com.solsavo.config.CategoriesSerializer;
import com.solsavo.config.ClientSSLCertificatesSerializer;
import com.solsavo.config.GitHubSettingsSerializer;
import com.solsavo.config.HostsSerializer;
import com.solsavo.config.HttpCacheSerializer;
import com.solsavo.config.KeyEntrySerializer;
import com.solsavo.config.LocationRuleSerializer;
import com.solsavo.config.ProxyConfigurationSerializer;
import com.solsavo.config.RemoteControlSerializer;
import com.solsavo.config.SessionLimitsSerializer;
import com.solsavo.config.StartupConfigurationSerializer;
import com.solsavo.config.ThrottlingConfigSerializer;
import com.solsavo.config.ToolConfigurationSerializer;
import com.solsavo.config.UserInterfaceConfigSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ExportConfigSerializer implements com.xk72.serialization.TypedSerializer {
	@Override
	public final @NonNull String typeName() {
		// This is the name under which this serializer is identified, and changing it changes the
		// type name used for every export.
		return "charles-export";
	}

	@Override
	public final @NonNull Class<@NonNull CharlesExport> targetClass() {
		return CharlesExport.class;
	}

	@Override
	public final void configure(final com.xk72.serialization.@NonNull PropertyBinder binder, final @NonNull String propertyName, final @NonNull Object value, final com.xk72.serialization.@NonNull SerializationContext serializerAccess) {
		// value must be a CharlesExport, and any other object throws ClassCastException here.
		final CharlesExport charlesExport = (CharlesExport)value;
		// This is only an alias of binder. Both names refer to one object, so the first binding
		// made through binder and the rest made through propertyBinder are registered the same
		// way.
		final com.xk72.serialization.PropertyBinder propertyBinder = binder;

		// Each call names the property and gives a constructor reference that makes a fresh
		// serializer for it. It also captures charlesExport in the getter and setter, so the bound
		// values belong to this export alone.
		binder.bindObject("proxyConfiguration", ProxyConfigurationSerializer::new, charlesExport::getProxyConfiguration, charlesExport::setProxyConfiguration);
		propertyBinder.bindObject("recordingConfiguration", SessionLimitsSerializer::new, charlesExport::getRecordingConfiguration, charlesExport::setRecordingConfiguration);
		propertyBinder.bindObject("accessControlConfiguration", LocationRuleSerializer::new, charlesExport::getAccessControlConfiguration, charlesExport::setAccessControlConfiguration);
		// This is the same section that ExternalProxyConfigExport moves through these accessors.
		propertyBinder.bindObject("externalProxyConfiguration", BypassConfigSerializer::new, charlesExport::getExternalProxyConfiguration, charlesExport::setExternalProxyConfiguration);
		propertyBinder.bindObject("throttlingConfiguration", ThrottlingConfigSerializer::new, charlesExport::getThrottlingConfiguration, charlesExport::setThrottlingConfiguration);
		propertyBinder.bindObject("startupConfiguration", StartupConfigurationSerializer::new, charlesExport::getStartupConfiguration, charlesExport::setStartupConfiguration);
		propertyBinder.bindObject("userInterfaceConfiguration", UserInterfaceConfigSerializer::new, charlesExport::getUserInterfaceConfiguration, charlesExport::setUserInterfaceConfiguration);
		propertyBinder.bindObject("registrationConfiguration", KeyEntrySerializer::new, charlesExport::getRegistrationConfiguration, charlesExport::setRegistrationConfiguration);
		// This is the tool configuration that ConfigValueExport reads and fills under each
		// exporter's name.
		propertyBinder.bindObject("toolConfiguration", ToolConfigurationSerializer::new, charlesExport::getToolConfiguration, charlesExport::setToolConfiguration);
		propertyBinder.bindObject("remoteControlConfiguration", RemoteControlSerializer::new, charlesExport::getRemoteControlConfiguration, charlesExport::setRemoteControlConfiguration);
		propertyBinder.bindObject("clientSSLCertificatesConfiguration", ClientSSLCertificatesSerializer::new, charlesExport::getClientSSLCertificatesConfiguration, charlesExport::setClientSSLCertificatesConfiguration);
		propertyBinder.bindObject("protobufConfiguration", HttpCacheSerializer::new, charlesExport::getProtobufConfiguration, charlesExport::setProtobufConfiguration);
		propertyBinder.bindObject("gistConfiguration", GitHubSettingsSerializer::new, charlesExport::getGistConfiguration, charlesExport::setGistConfiguration);
		propertyBinder.bindObject("focusConfiguration", HostsSerializer::new, charlesExport::getFocusConfiguration, charlesExport::setFocusConfiguration);
		propertyBinder.bindObject("categoryConfiguration", CategoriesSerializer::new, charlesExport::getCategoryConfiguration, charlesExport::setCategoryConfiguration);
	}

	@Override
	public final @NonNull Object newInstance() {
		// A new CharlesExport is returned on each call, so no instance is shared between uses.
		return new CharlesExport();
	}
}
