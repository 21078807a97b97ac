/*
 * Describes CharlesExport to the serialization framework. It names the format "charles-export",
 * reports the handled class, creates empty instances and, in configure, registers each of the
 * fifteen sections with the property binder. Each registration pairs a key with a serializer
 * constructor for that section's type, plus the export's getter and setter. The binder thus
 * receives, for every field, both a way to read it and a way to assign it.
 */
package com.solsavo.config.export;

import com.solsavo.config.AccessControlConfigurationSerializer;
import com.solsavo.config.AuthenticationConfigurationSerializer;
import com.solsavo.config.CacheConfigCodec;
import com.solsavo.config.CategoryConfigurationSerializer;
import com.solsavo.config.CertificatesSerializer;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.FocusConfiguration;
import com.solsavo.config.GitHubConfigurationSerializer;
import com.solsavo.config.ProxyConfigurationSerializer;
import com.solsavo.config.RegistrationConfiguration;
import com.solsavo.config.SessionLimitsSerializer;
import com.solsavo.config.StartupConfigurationSerializer;
import com.solsavo.config.ThrottlingConfiguration;
import com.solsavo.config.ToolConfigurationSerializer;
import com.solsavo.config.UserInterfaceSerializer;
import com.xk72.serialization.ObjectSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class CharlesExportSerializer implements ObjectSerializer
{
	@Override
	public final @NonNull String getName() {
		return "charles-export";
	}

	@Override
	public final @NonNull Class<@NonNull CharlesExport> getType() {
		return CharlesExport.class;
	}

	/**
	 * The object is cast without a check, so it must be a CharlesExport, the class getType
	 * reports. Any other type throws ClassCastException before a single property is registered.
	 */
	@Override
	public final void configure(final @NonNull PropertyBinder sink, final @NonNull String name, final @NonNull Object o, final @NonNull SerializationContext context) {
		final CharlesExport charlesExport = (CharlesExport)o;
		// The key strings repeat CharlesExport's field names. To add a section, add a field and a
		// line here with its own key and a serializer constructor that fits the property call.
		// Keep each key paired with the getter and setter of that same field.
		sink.property("proxyConfiguration", ProxyConfigurationSerializer::new, charlesExport::getProxyConfiguration, charlesExport::setProxyConfiguration);
		sink.property("recordingConfiguration", SessionLimitsSerializer::new, charlesExport::getRecordingConfiguration, charlesExport::setRecordingConfiguration);
		sink.property("accessControlConfiguration", AccessControlConfigurationSerializer::new, charlesExport::getAccessControlConfiguration, charlesExport::setAccessControlConfiguration);
		sink.property("externalProxyConfiguration", ExternalProxyConfiguration::new, charlesExport::getExternalProxyConfiguration, charlesExport::setExternalProxyConfiguration);
		sink.property("throttlingConfiguration", ThrottlingConfiguration::new, charlesExport::getThrottlingConfiguration, charlesExport::setThrottlingConfiguration);
		sink.property("startupConfiguration", StartupConfigurationSerializer::new, charlesExport::getStartupConfiguration, charlesExport::setStartupConfiguration);
		sink.property("userInterfaceConfiguration", UserInterfaceSerializer::new, charlesExport::getUserInterfaceConfiguration, charlesExport::setUserInterfaceConfiguration);
		sink.property("registrationConfiguration", RegistrationConfiguration::new, charlesExport::getRegistrationConfiguration, charlesExport::setRegistrationConfiguration);
		sink.property("toolConfiguration", ToolConfigurationSerializer::new, charlesExport::getToolConfiguration, charlesExport::setToolConfiguration);
		sink.property("remoteControlConfiguration", AuthenticationConfigurationSerializer::new, charlesExport::getRemoteControlConfiguration, charlesExport::setRemoteControlConfiguration);
		sink.property("clientSSLCertificatesConfiguration", CertificatesSerializer::new, charlesExport::getClientSSLCertificatesConfiguration, charlesExport::setClientSSLCertificatesConfiguration);
		// Here the key and field name do not follow the value's type name: protobufConfiguration
		// carries a CacheConfiguration. Likewise, gistConfiguration and focusConfiguration below
		// carry ExportSection and TabFrame, so go by the getter and setter when changing these
		// lines.
		sink.property("protobufConfiguration", CacheConfigCodec::new, charlesExport::getProtobufConfiguration, charlesExport::setProtobufConfiguration);
		sink.property("gistConfiguration", GitHubConfigurationSerializer::new, charlesExport::getGistConfiguration, charlesExport::setGistConfiguration);
		sink.property("focusConfiguration", FocusConfiguration::new, charlesExport::getFocusConfiguration, charlesExport::setFocusConfiguration);
		sink.property("categoryConfiguration", CategoryConfigurationSerializer::new, charlesExport::getCategoryConfiguration, charlesExport::setCategoryConfiguration);
	}

	/**
	 * Returns an export whose sections are all null except toolConfiguration, which the field
	 * initializer fills. A getToolConfiguration call on this new instance therefore returns a
	 * ToolConfiguration, not null.
	 */
	@Override
	public final @NonNull Object newInstance() {
		return new CharlesExport();
	}

	public CharlesExportSerializer() {
		super();
	}
}
