/*
 * Holds the list of client SSL certificates as a configuration. Lombok accessors and equality
 * include the superclass state.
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
