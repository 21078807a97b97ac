/*
 * Binds the four CertificateConfiguration fields to named serialization properties through getter
 * and setter references, and supplies a blank instance from create.
 */
package com.solsavo.ssl;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import java.util.Date;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class CertificateConfigurationSerializer implements ConfigurableSerializer {

    @Override
	public void configure(final SerializationNode node, final String contextId, final Object o,
			final SerializationContext serializationContext) {
		// Any object other than a CertificateConfiguration throws ClassCastException here.
		final CertificateConfiguration certificateConfiguration = (CertificateConfiguration) o;
		node.property("name", String.class, certificateConfiguration::getName, certificateConfiguration::setName);
		node.property("added", Date.class, certificateConfiguration::getAdded, certificateConfiguration::setAdded);
		// The deprecated fileAlias is still bound, so configurations that reference a key file
		// keep that reference.
		node.property("fileAlias", String.class, certificateConfiguration::getFileAlias, certificateConfiguration::setFileAlias);
		node.property("storeAlias", String.class, certificateConfiguration::getStoreAlias, certificateConfiguration::setStoreAlias);
	}

    @Override
	public Object create() {
		return new CertificateConfiguration();
	}

}
