/*
 * Binds the fields of a GistConfiguration, which newInstance creates, to stored keys. configure
 * links each key to a getter and setter pair, so reading stored data calls the setters and writing
 * it calls the getters. The auth token is stored only in its encrypted string form.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class GitHubSettingsSerializer implements ConfigurableSupport {
    public GitHubSettingsSerializer() {}

    @Override
    public final @NonNull Object newInstance() {
        return new GistConfiguration();
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        GistConfiguration gitHubSettings = (GistConfiguration) object;
        binder.bindInt("publishLimit", gitHubSettings::getPublishLimit, gitHubSettings::setPublishLimit);
        binder.bindBoolean("secret", gitHubSettings::getSecret, gitHubSettings::setSecret);
        binder.bindNamed("encryptedAuthToken", String.class, gitHubSettings::getEncryptedAuthToken, gitHubSettings::setEncryptedAuthToken);
        binder.bindBoolean("openGist", gitHubSettings::isOpenGist, gitHubSettings::setOpenGist);
        binder.bindBoolean("enterpriseGitHub", gitHubSettings::isEnterpriseGitHub, gitHubSettings::setEnterpriseGitHub);
        // The stored key is spelled "enterpriseURL" while the accessors use "Url"; renaming the
        // key would stop older stored values from loading.
        binder.bindNamed("enterpriseURL", String.class, gitHubSettings::getEnterpriseUrl, gitHubSettings::setEnterpriseUrl);
    }
}
