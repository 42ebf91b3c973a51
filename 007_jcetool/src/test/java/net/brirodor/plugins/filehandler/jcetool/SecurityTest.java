/*
 * Tests the certificate and key store helpers with the Bouncy Castle provider registered. The
 * tests cover issuing a certificate from a profile, refusing keys or hashes that cannot sign, and
 * reading a PKCS#10 request from PEM text. They also cover renaming and re-keying key store
 * entries, and formatting names, key sizes and PEM. Each test makes its own keys through the
 * builder and checks the results with the standard JCA certificate and key store calls.
 */
package net.brirodor.plugins.filehandler.jcetool;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;

import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.KeyStoreEntrySorter;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.Password;

class SecurityTest {
	static {
		// as the key store handler of the desktop does
		java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
	}

	/**
	 * JUnit 5 creates a new test instance for each test method by default, so every test gets its
	 * own builder.
	 */
	private final CertificateBuilder builder = new CertificateBuilder("");

	@Test
	void issuedCertificateCarriesTheProfile() throws Exception {
		// The CA key is EC and the subject key is RSA, so the signature algorithm has to come from
		// the issuer's key and not from the subject's key.
		KeyPair ca = builder.generateKeyPair("EC", 256);
		X509Certificate caCert = builder.createSelfSignedCertificate(new X500Principal("CN=CA"), 10, ca);
		KeyPair subject = builder.generateKeyPair("RSA", 1024);
		CertificateProfile p = new CertificateProfile();
		p.setSignatureHashAlgorithmName("SHA-256");
		p.setSerialNumber(BigInteger.valueOf(7));
		p.setAddBasicConstraints(true);
		p.setBasicConstraintsCritical(true);
		p.setAddBasicKeyUsage(true);
		p.setBasicKeyUsageDigitalSignature(true);
		p.setAddExtendedKeyUsage(true);
		p.setExtendedKeyUsageServerAuth(true);
		p.setAddCRLDistributionPoint(true);
		p.setCRLDistributionPoint(URI.create("http://127.0.0.1/ca.crl"));
		AlternativeName alt = new AlternativeName();
		alt.setDNS("host.example.org");
		p.setAddSubjectAltName(true);
		p.setSubjectAltName(alt);
		X509Certificate c = builder.issueCertificate(caCert, ca.getPrivate(), new X500Principal("CN=Host"),
			subject.getPublic(), 30, new CertificateProfile(p));
		c.verify(ca.getPublic());
		// SHA-256 from the profile combined with the EC key of the CA gives SHA256withECDSA.
		assertEquals("SHA256withECDSA", c.getSigAlgName());
		assertEquals(caCert.getSubjectX500Principal(), c.getIssuerX500Principal());
		assertEquals(BigInteger.valueOf(7), c.getSerialNumber());
		// The Java certificate API returns -1 when the certificate is not a CA. This shows that
		// basic constraints were added as an end-entity marker and not as a CA constraint.
		assertEquals(-1, c.getBasicConstraints());
		assertTrue(c.getCriticalExtensionOIDs().contains(Extension.basicConstraints.getId()));
		// Index 0 of the key usage bits is digitalSignature.
		assertTrue(c.getKeyUsage()[0]);
		assertEquals(List.of("1.3.6.1.5.5.7.3.1"), c.getExtendedKeyUsage());
		// Each subject alternative name comes as a list holding the type and then the value, so
		// index 1 is the DNS name itself.
		assertEquals("host.example.org", c.getSubjectAlternativeNames().iterator().next().get(1));
		assertNotNull(c.getExtensionValue(Extension.cRLDistributionPoints.getId()));
	}

	@Test
	void keysThatCannotSignWithTheHashAreRefused() throws Exception {
		KeyPair dsa = builder.generateKeyPair("DSA", 1024);
		// A DSA key can sign, and its default hash here is SHA-256.
		assertEquals("SHA256withDSA", builder.createSelfSignedCertificate(new X500Principal("CN=D"), 1, dsa).getSigAlgName());
		KeyPair dh = builder.generateKeyPair("DH", 512);
		// A DH key can only agree keys, not sign, so building a certificate with it has to fail.
		assertThrows(GeneralSecurityException.class,
			() -> builder.createSelfSignedCertificate(new X500Principal("CN=DH"), 1, dh));
		KeyPair ec = builder.generateKeyPair("EC", 256);
		X509Certificate cert = builder.createSelfSignedCertificate(new X500Principal("CN=E"), 1, ec);
		CertificateProfile p = new CertificateProfile();
		// MD5 combined with the EC issuer key must be refused, even though the subject key is a
		// DSA key.
		p.setSignatureHashAlgorithmName("MD5");
		p.setSerialNumber(BigInteger.ONE);
		assertThrows(GeneralSecurityException.class,
			() -> builder.issueCertificate(cert, ec.getPrivate(), new X500Principal("CN=X"), dsa.getPublic(), 1, p));
	}

	@Test
	void certificateRequestIsReadFromPem() throws Exception {
		KeyPair kp = builder.generateKeyPair("EC", 256);
		ExtensionsGenerator ext = new ExtensionsGenerator();
		ext.addExtension(Extension.subjectAlternativeName, false,
			new GeneralNames(new GeneralName(GeneralName.rfc822Name, "jane@example.org")));
		byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=Jane, O=Example"), kp.getPublic())
			.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString("pw"))
			.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, ext.generate())
			.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
		// The junk line before the BEGIN marker checks that unwrapping skips any text outside the
		// marked block.
		String pem = "junk\n" + CertificateInspectionTool.formatPEM(der, "CERTIFICATE REQUEST");
		assertTrue(pem.contains("-----BEGIN CERTIFICATE REQUEST-----\n"));
		PKCS10CertificateRequest req = new PKCS10CertificateRequest(
			Base64Tool.unwrapMarkerDelimitedBase64Blocks(pem.getBytes(StandardCharsets.UTF_8)));
		assertTrue(req.isWellFormed());
		// The request carries its own public key, so it verifies against its own signature.
		assertTrue(req.verify(""));
		assertEquals(new X500Principal("CN=Jane, O=Example"), req.getSubject());
		assertEquals("jane@example.org", req.getAlternativeName().getEmail());
		assertEquals("pw", req.getChallengePassword());
		assertEquals(kp.getPublic(), req.createPublicKey());
		// The last bytes of the DER encoding lie in the signature bit string, so flipping one bit
		// there makes verify return false instead of throwing.
		der[der.length - 3] ^= 1;
		assertFalse(new PKCS10CertificateRequest(der).verify(null));
		assertThrows(Exception.class, () -> new PKCS10CertificateRequest("no request".getBytes()));
		// Input that has no marker lines is refused instead of being taken as bare Base64.
		assertThrows(IllegalArgumentException.class, () -> Base64Tool.unwrapMarkerDelimitedBase64Blocks("x".getBytes()));
	}

	@Test
	void keyEntryChangesKeepTheEntryUsable() throws Exception {
		KeyPair kp = builder.generateKeyPair("EC", 256);
		X509Certificate cert = builder.createSelfSignedCertificate(new X500Principal("CN=K"), 1, kp);
		KeyStore ks = KeyStore.getInstance("JCEKS");
		ks.load(null, null);
		ks.setKeyEntry("b-key", kp.getPrivate(), "store".toCharArray(), new Certificate[] {cert});
		ks.setCertificateEntry("a-cert", cert);
		ks.setKeyEntry("c-secret", new SecretKeySpec(new byte[16], "AES"), "store".toCharArray(), null);
		// Sorted by alias, the order is a-cert, b-key, c-secret, which fixes the indexes used
		// below.
		KeyStoreEntryInfo[] entries = new KeyStoreEntrySorter(KeyStoreEntrySorter.BY_ALIAS).getSortedEntries(ks);
		assertEquals("a-cert", entries[0].getAlias());
		assertTrue(entries[0].isTrustedCertificateEntry() && entries[1].isPrivateKeyEntry() && entries[2].isSecretKeyEntry());
		KeyStoreEntryInfo key = entries[1];
		// A wrong password throws and must leave the entry locked.
		assertThrows(UnrecoverableKeyException.class, () -> key.getKeyInfo(new Password("bad".toCharArray()), false));
		assertFalse(key.isKeyInfoUnlocked());
		// A locked entry must refuse to be renamed and must keep its alias in the store.
		assertThrows(KeyStoreException.class, () -> key.changeAliasTo("other"));
		assertTrue(ks.containsAlias("b-key"));
		Password store = new Password("store".toCharArray());
		key.getKeyInfo(store, true);
		// The caller's password is wiped right after unlocking, and the rename and password change
		// below must still work.
		store.wipe();
		key.changeAliasTo("B-Key");
		key.changeKeyPasswordTo(new Password("new".toCharArray()), false);
		assertEquals(kp.getPrivate(), ks.getKey("B-Key", "new".toCharArray()));
		assertFalse(ks.containsAlias("b-key") && !ks.containsAlias("B-Key"));
		entries[0].changeAliasTo("z-cert");
		assertEquals(cert, ks.getCertificate("z-cert"));
		assertEquals(3, ks.size());
		// The 16-byte AES key is 16 × 8 = 128 bits.
		assertEquals("128 bits", CertificateInspectionTool.formatKeySize(entries[2].getKeyInfo(new Password("store".toCharArray()), true).getKey()));
	}

	@Test
	void textsDescribeNamesAndKeys() {
		// Only the values are kept, in reverse order: C, O, CN becomes Jane, Example, DE.
		assertEquals("Jane, Example, DE", CertificateInspectionTool.getCompactDN("C=DE,O=Example,CN=Jane"));
		assertEquals("?", CertificateInspectionTool.formatKeySize(null));
		String pem = CertificateInspectionTool.formatPEM(new byte[100], "X");
		// 100 bytes encode to 136 Base64 characters. As 64-character lines that is 64 + 64 + 8, so
		// three lines plus the BEGIN and END lines make five.
		assertEquals(5, pem.split("\n").length);
		// Passwords compare equal by their characters, not by identity.
		assertEquals(new Password("a".toCharArray()), new Password("a".toCharArray()));
		assertNotEquals(new Password("a".toCharArray()), new Password("b".toCharArray()));
	}
}
