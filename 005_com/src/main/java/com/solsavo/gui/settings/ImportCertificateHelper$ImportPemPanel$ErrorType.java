package com.solsavo.gui.settings;

/**
 * Which field of the PEM import panel an error message belongs to.
 */
enum ImportCertificateHelper$ImportPemPanel$ErrorType {
	PRIVATE_KEY,
	CERT_CHAIN
}
