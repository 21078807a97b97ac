/*
 * Makes a throwaway PKCS#12 client certificate and runs the ssl subcommands on it through
 * CommandLineTest's launcher, checking exit codes and listings. The steps depend on their order:
 * the store is created first, the listing reflects the earlier add, and the second remove fails
 * only because the first already took the entry away.
 */
package com.solsavo.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ssl store create, then ssl client-certs add / list / remove on a PKCS#12 client certificate the
 * test makes.
 */
class SslClientCertsTest {

	@TempDir
	Path dir;

	/**
	 * Self-signed, with issuer and subject both CN=Test Client and serial 1. It is valid from now
	 * for 86_400_000 ms, one day. The key entry under alias client and the file share the given
	 * password, which add must then be given.
	 */
	File clientCertificate(String password) throws Exception {
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		final KeyPair keys = generator.generateKeyPair();
		final X500Name name = new X500Name("CN=Test Client");
		final Date now = new Date();
		final X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
				new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86_400_000L), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		final KeyStore store = KeyStore.getInstance("PKCS12");
		// load(null, null) starts an empty store, which must happen before any entry is set.
		store.load(null, null);
		store.setKeyEntry("client", keys.getPrivate(), password.toCharArray(), new Certificate[] {certificate});
		final File file = dir.resolve("client.p12").toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			store.store(out, password.toCharArray());
		}
		return file;
	}

	@Test
	void addListRemoveAClientCertificate() throws Exception {
		// dir is package-private, so this same-package test points a fresh CommandLineTest at its
		// own directory; every run then shares one config and data directory, which keeps the
		// store between commands.
		final CommandLineTest cli = new CommandLineTest();
		cli.dir = dir;
		// The environment password matches the one passed to store create, so later commands can
		// open that store.
		final Map<String, String> env = Map.of("CHARLES_SECURE_STORE_PASSWORD", "store-secret");
		final File p12 = clientCertificate("p12-secret");

		assertEquals(0, cli.charles(env, "ssl", "store", "create", "store-secret").exitCode());

		// A wrong .p12 password must make add fail with exit code 1 before the right one is tried.
		final CommandLineTest.Run wrongPassword = cli.charles(env, "ssl", "client-certs", "add", "api.example.com:443", p12.getPath(), "wrong");
		assertEquals(1, wrongPassword.exitCode(), wrongPassword.out());

		final CommandLineTest.Run add = cli.charles(env, "ssl", "client-certs", "add", "api.example.com:443", p12.getPath(), "p12-secret");
		assertEquals(0, add.exitCode(), add.out());

		final CommandLineTest.Run list = cli.charles(env, "ssl", "client-certs", "list");
		assertEquals(0, list.exitCode());
		// The listing must show both the host and that the entry is Enabled.
		assertTrue(list.out().contains("api.example.com") && list.out().contains("Enabled"), list.out());

		assertEquals(0, cli.charles(env, "ssl", "client-certs", "remove", "api.example.com:443").exitCode());
		assertFalse(cli.charles(env, "ssl", "client-certs", "list").out().contains("api.example.com"));
		// Removing the same host again exits with 1, the entry being gone.
		assertEquals(1, cli.charles(env, "ssl", "client-certs", "remove", "api.example.com:443").exitCode());
	}
}
