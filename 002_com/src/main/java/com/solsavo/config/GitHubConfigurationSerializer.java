/*
 * Binds the fields of an ExportSection to named properties for the serialization framework. create
 * supplies a blank ExportSection, and configure registers six of its getter and setter pairs with
 * the sink.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

public final class GitHubConfigurationSerializer implements ConfigurableSerializer {

    @Override
    public final void configure(@NonNull final PropertyBinder sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final ExportSection i = (ExportSection) o;

        // publishLimit goes through untypedProperty and the others through property or
        // typedProperty; the two string-valued ones state String.class explicitly.
        sink.untypedProperty("publishLimit", i::getPublishLimit, i::setPublishLimit);
        sink.property("secret", i::getSecret, i::setSecret);
        sink.typedProperty("encryptedAuthToken", String.class, i::getEncryptedAuthToken, i::setEncryptedAuthToken);
        sink.property("openGist", i::getOpenGist, i::setOpenGist);
        sink.property("enterpriseGitHub", i::getEnterpriseGitHub, i::setEnterpriseGitHub);
        // The serialized name enterpriseURL differs in letter case from the getEnterpriseUrl and
        // setEnterpriseUrl accessors.
        sink.typedProperty("enterpriseURL", String.class, i::getEnterpriseUrl, i::setEnterpriseUrl);

    }

    @Override
    public final @NonNull Object create() {
        return new ExportSection();
    }

}
