/*
 * Adds a key entry to the client certificate configuration, with a getter and setter generated by
 * Lombok.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.ClientSslCertificate;
import com.xk72.nflv.KeyEntry;

import lombok.Getter;
import lombok.Setter;

class CertificateHolder extends ClientSslCertificate {

	@Getter
	@Setter
	private KeyEntry certificate;

}
