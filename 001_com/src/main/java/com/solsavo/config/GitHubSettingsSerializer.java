/*
 * Binds the six settings of a ConfigMetadata object to a serialization node, each through its
 * getter and setter. create supplies an empty ConfigMetadata for the node to populate.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import org.eclipse.jdt.annotation.NonNull;

public final class GitHubSettingsSerializer
        implements ConfigurableSerializer {

    @Override
    public final void configure(
            final @NonNull SerializationNode node,
            final @NonNull String nodeName,
            final @NonNull Object instance,
            final @NonNull SerializationContext context
    ) {
        final ConfigMetadata object = (ConfigMetadata) instance;
        // publishLimit goes through numberProperty. secret, openGist and enterpriseGitHub further
        // down are bound as plain properties.
        node.numberProperty(
                "publishLimit",
                object::getPublishLimit,
                object::setPublishLimit);
        node.property(
                "secret",
                object::getSecret,
                object::setSecret);
        // typedProperty passes String.class as the value type, as is also done for enterpriseURL.
        node.typedProperty(
                "encryptedAuthToken",
                String.class,
                object::getEncryptedAuthToken,
                object::setEncryptedAuthToken);
        node.property(
                "openGist",
                object::isOpenGist,
                object::setOpenGist);
        node.property(
                "enterpriseGitHub",
                object::getEnterpriseGitHub,
                object::setEnterpriseGitHub);
        // The key "enterpriseURL" differs in case from getEnterpriseUrl and setEnterpriseUrl. The
        // string given here is the property name, not the accessor name.
        node.typedProperty(
                "enterpriseURL",
                String.class,
                object::getEnterpriseUrl,
                object::setEnterpriseUrl);
    }

    @Override
    public final @NonNull Object create() {
        return new ConfigMetadata();
    }

}
