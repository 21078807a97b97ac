/*
 * Holds a list of client SSL certificate settings; Lombok generates the accessors, and equality
 * also includes the ObservableConfiguration superclass state.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper=true)
public class ClientSSLCertificatesConfiguration extends ObservableConfiguration
{
    @NonNull
    private List<@NonNull SslClientCertConfig> certificates = new ArrayList<>();
}
