/*
 * Holds client SSL certificates as a list that starts empty; Lombok generates the accessors and
 * equality, including superclass state.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class ClientSSLCertificatesConfiguration extends AbstractConfiguration {
	@NonNull
	private List<@NonNull ClientSslCertificate> certificates = new ArrayList<>();
}
