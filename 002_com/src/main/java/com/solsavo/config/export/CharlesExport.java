/*
 * Holds one export bundle with a field for each configuration section, any of which may be left
 * null so a bundle can carry only a subset. Lombok's @Data generates the getters and setters that
 * the section handlers and the serializer call, plus equals, hashCode and toString.
 */
package com.solsavo.config.export;

import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ExportSection;
import com.solsavo.config.ExternalProxyConfig;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.config.RegistrationInfo;
import com.solsavo.config.CacheConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.config.TabFrame;
import com.solsavo.config.ThrottlingConfig;
import com.solsavo.config.ToolConfiguration;
import com.solsavo.config.UserInterfaceConfiguration;

import lombok.Data;

@Data
public class CharlesExport {

	private ProxyConfiguration proxyConfiguration;
	private RecordingConfiguration recordingConfiguration;
	private AccessControlConfiguration accessControlConfiguration;
	private ExternalProxyConfig externalProxyConfiguration;
	private ThrottlingConfig throttlingConfiguration;
	private StartupConfiguration startupConfiguration;
	private UserInterfaceConfiguration userInterfaceConfiguration;
	private RegistrationInfo registrationConfiguration;
	/**
	 * This is the only field created up front; the others start null. A freshly built export, such
	 * as the one the serializer's newInstance returns, therefore already holds a tool section.
	 */
	private ToolConfiguration toolConfiguration = new ToolConfiguration();
	private RemoteControlConfiguration remoteControlConfiguration;
	private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration;
	private CacheConfiguration protobufConfiguration;
	private ExportSection gistConfiguration;
	private TabFrame focusConfiguration;
	private CategoryConfiguration categoryConfiguration;

}
