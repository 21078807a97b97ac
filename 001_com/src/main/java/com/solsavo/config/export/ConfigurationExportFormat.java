/*
 * Declares the serialized shape of a CharlesExport as a node with fifteen child nodes, one per
 * configuration section. configure binds each child name to a serializer factory and to the getter
 * and setter of the matching CharlesExport property. newInstance supplies a blank CharlesExport
 * for the serialization library to configure.
 */
package com.solsavo.config.export;

import com.solsavo.config.AuthConfigSerializer;
import com.solsavo.config.ApplicationSettingsSerializer;
import com.solsavo.config.CacheConfigSerializer;
import com.solsavo.config.CategoryConfigurationSerializer;
import com.solsavo.config.ClientSSLCertificatesSerializer;
import com.solsavo.config.ConfigsSerializer;
import com.solsavo.config.DisplaySettingsSerializer;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.GitHubSettingsSerializer;
import com.solsavo.config.HostsSerializer;
import com.solsavo.config.LimitConfigSerializer;
import com.solsavo.config.NamedKeySerializer;
import com.solsavo.config.ProxyConfigurationSerializer;
import com.solsavo.config.ThrottleConfigurationSerializer;
import com.solsavo.config.WarningConfigSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.TypeSerializer;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Serializer for the whole export file. Each section of a CharlesExport becomes a named
 * child node with its own serializer.
 */
public final class ConfigurationExportFormat implements TypeSerializer {
   /**
    * Fixed name this serializer reports to the serialization framework, paired with the type that
    * getType returns.
    */
   @Override
   public final @NonNull String getName() {
      return "charles-export";
   }

   /**
    * The class literal tells the framework which objects this serializer handles, and configure
    * depends on it by casting its object to CharlesExport.
    */
   @Override
   public final @NonNull Class<@NonNull CharlesExport> getType() {
      return CharlesExport.class;
   }

   /**
    * The object must be a CharlesExport, or the cast throws ClassCastException. Every addChild
    * call passes a constructor reference as the factory and method references bound to this config
    * instance, so the children read and write the object passed in rather than any shared
    * instance.
    */
   @Override
   public final void configure(@NonNull PropertyBinder node, @NonNull String nodeName, @NonNull Object object, @NonNull SerializationContext context) {
      CharlesExport config = (CharlesExport)object;
      // Each child name matches the CharlesExport property its accessors use, for example
      // proxyConfiguration with getProxyConfiguration and setProxyConfiguration. The serializer
      // factory is a separate argument, so a section can be pointed at another serializer without
      // changing its name.
      node.addChild("proxyConfiguration", ProxyConfigurationSerializer::new, config::getProxyConfiguration, config::setProxyConfiguration);
      node.addChild("recordingConfiguration", LimitConfigSerializer::new, config::getRecordingConfiguration, config::setRecordingConfiguration);
      node.addChild("accessControlConfiguration", WarningConfigSerializer::new, config::getAccessControlConfiguration, config::setAccessControlConfiguration);
      node.addChild("externalProxyConfiguration", ExternalProxyConfiguration::new, config::getExternalProxyConfiguration, config::setExternalProxyConfiguration);
      node.addChild("throttlingConfiguration", ThrottleConfigurationSerializer::new, config::getThrottlingConfiguration, config::setThrottlingConfiguration);
      node.addChild("startupConfiguration", ApplicationSettingsSerializer::new, config::getStartupConfiguration, config::setStartupConfiguration);
      node.addChild("userInterfaceConfiguration", DisplaySettingsSerializer::new, config::getUserInterfaceConfiguration, config::setUserInterfaceConfiguration);
      node.addChild("registrationConfiguration", NamedKeySerializer::new, config::getRegistrationConfiguration, config::setRegistrationConfiguration);
      node.addChild("toolConfiguration", ConfigsSerializer::new, config::getToolConfiguration, config::setToolConfiguration);
      node.addChild("remoteControlConfiguration", AuthConfigSerializer::new, config::getRemoteControlConfiguration, config::setRemoteControlConfiguration);
      node.addChild("clientSSLCertificatesConfiguration", ClientSSLCertificatesSerializer::new, config::getClientSSLCertificatesConfiguration, config::setClientSSLCertificatesConfiguration);
      node.addChild("protobufConfiguration", CacheConfigSerializer::new, config::getProtobufConfiguration, config::setProtobufConfiguration);
      node.addChild("gistConfiguration", GitHubSettingsSerializer::new, config::getGistConfiguration, config::setGistConfiguration);
      node.addChild("focusConfiguration", HostsSerializer::new, config::getFocusConfiguration, config::setFocusConfiguration);
      node.addChild("categoryConfiguration", CategoryConfigurationSerializer::new, config::getCategoryConfiguration, config::setCategoryConfiguration);
   }

   /**
    * Returns a new, empty CharlesExport on each call, so no instance is shared between calls.
    */
   @Override
   public final @NonNull Object newInstance() {
      return new CharlesExport();
   }

}
