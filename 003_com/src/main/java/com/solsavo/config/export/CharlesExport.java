/*
 * Serves as the container that exporters fill and read, with one field per configuration section.
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString, and
 * @NoArgsConstructor supplies the empty constructor. Each exporter touches only its own field, so
 * sections that nothing sets keep their initial value.
 */
package com.solsavo.config.export;

import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.FocusConfiguration;
import com.solsavo.config.GistConfiguration;
import com.solsavo.config.ProtobufConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.config.RegistrationConfiguration;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.solsavo.config.ToolConfiguration;
import com.solsavo.config.UserInterfaceConfiguration;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CharlesExport
{
	private ProxyConfiguration proxyConfiguration;
	private RecordingConfiguration recordingConfiguration;
	private AccessControlConfiguration accessControlConfiguration;
	private ExternalProxyConfiguration externalProxyConfiguration;
	/**
	 * The field name drops the 2 that ends its type name, and the generated accessors follow the
	 * field name, so an exporter for it must call getThrottlingConfiguration and
	 * setThrottlingConfiguration.
	 */
	private ThrottlingConfiguration2 throttlingConfiguration;
	private StartupConfiguration startupConfiguration;
	private UserInterfaceConfiguration userInterfaceConfiguration;
	private RegistrationConfiguration registrationConfiguration;
	/**
	 * This is the only field with an initial value. A new export therefore returns a
	 * ToolConfiguration, not null, until a setter replaces it, while every other field starts as
	 * null.
	 */
	private ToolConfiguration toolConfiguration = new ToolConfiguration();
	private RemoteControlConfiguration remoteControlConfiguration;
	private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration;
	private ProtobufConfiguration protobufConfiguration;
	private GistConfiguration gistConfiguration;
	private FocusConfiguration focusConfiguration;
	private CategoryConfiguration categoryConfiguration;
}
