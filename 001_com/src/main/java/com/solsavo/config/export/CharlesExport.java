/*
 * Holds every configuration section in one export or import document. Lombok's @Data generates the
 * getters and setters that the exporters call, plus equals, hashCode and toString. Each field is
 * null until set, except toolConfiguration. Sections with no field of their own are kept by name
 * inside toolConfiguration.
 */
package com.solsavo.config.export;

import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ConfigMetadata;
import com.solsavo.config.ConfigSection;
import com.solsavo.config.ExternalProxyConfiguration2;
import com.solsavo.config.FocusConfiguration;
import com.solsavo.config.ProtobufConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.config.RegistrationConfiguration;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.config.ThrottleConfiguration;
import com.solsavo.config.ToolConfiguration;

import lombok.Data;

@Data
public class CharlesExport {

	private ProxyConfiguration proxyConfiguration;
	private RecordingConfiguration recordingConfiguration;
	private AccessControlConfiguration accessControlConfiguration;
	/**
	 * Holds an ExternalProxyConfiguration2, which ExternalProxyConfigExporter reads and writes
	 * under this name.
	 */
	private ExternalProxyConfiguration2 externalProxyConfiguration;
	private ThrottleConfiguration throttlingConfiguration;
	private StartupConfiguration startupConfiguration;
	/**
	 * Typed as the general ConfigSection rather than a specific configuration class.
	 */
	private ConfigSection userInterfaceConfiguration;
	private RegistrationConfiguration registrationConfiguration;
	/**
	 * Starts as an empty container, so GenericConfigExporter.read finds a map on a new export
	 * instead of returning null.
	 */
	private ToolConfiguration toolConfiguration = new ToolConfiguration();
	private RemoteControlConfiguration remoteControlConfiguration;
	private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration;
	private ProtobufConfiguration protobufConfiguration;
	/**
	 * Typed ConfigMetadata; this is the value GistConfigExporter moves.
	 */
	private ConfigMetadata gistConfiguration;
	private FocusConfiguration focusConfiguration;
	private CategoryConfiguration categoryConfiguration;
}
