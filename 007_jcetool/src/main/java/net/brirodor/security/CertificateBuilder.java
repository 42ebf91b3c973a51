package net.brirodor.security;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Generates key pairs and creates X.509 certificates: self-signed ones and ones issued for a
 * public key by a CA key, with the extensions of a {@link CertificateProfile}.
 */
public class CertificateBuilder {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String mProvider;

	/**
	 * @param pProvider the name of the provider that generates keys; <code>null</code> or empty
	 * for the default provider.
	 */
	public CertificateBuilder(String pProvider) {
		mProvider = (pProvider == null || pProvider.length() == 0) ? null : pProvider;
	}

	/**
	 * @param pAlgorithm the key algorithm, e.g. <code>RSA</code>, <code>EC</code>.
	 * @param pnKeySize the key size in bits.
	 * @return a new key pair.
	 * @exception GeneralSecurityException if the algorithm, the size or the provider is not
	 * supported.
	 */
	public KeyPair generateKeyPair(String pAlgorithm, int pnKeySize) throws GeneralSecurityException {
		final KeyPairGenerator generator = (mProvider == null)
			? KeyPairGenerator.getInstance(pAlgorithm) : KeyPairGenerator.getInstance(pAlgorithm, mProvider);
		generator.initialize(pnKeySize, RANDOM);
		return generator.generateKeyPair();
	}

	/**
	 * @param pDN the subject and issuer.
	 * @param pnValidityDays the validity in days, from now on.
	 * @param pKeyPair the key pair; its private key signs with SHA-256.
	 * @return the certificate.
	 * @exception Exception if the key cannot sign.
	 */
	public X509Certificate createSelfSignedCertificate(X500Principal pDN, int pnValidityDays, KeyPair pKeyPair)
			throws Exception {
		final X509v3CertificateBuilder builder = newBuilder(pDN, newSerialNumber(), pnValidityDays, pDN,
			pKeyPair.getPublic());
		builder.addExtension(Extension.subjectKeyIdentifier, false,
			new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pKeyPair.getPublic()));
		return sign(builder, pKeyPair.getPrivate(), "SHA-256");
	}

	/**
	 * @param pIssuerCert the certificate of the issuer.
	 * @param pIssuerKey the private key of the issuer, which signs.
	 * @param pSubjectDN the subject.
	 * @param pSubjectKey the public key of the subject.
	 * @param pnValidityDays the validity in days, from now on.
	 * @param pProfile the signature hash, the serial number and the extensions.
	 * @return the certificate.
	 * @exception Exception if the key cannot sign with the profile's hash.
	 */
	public X509Certificate issueCertificate(X509Certificate pIssuerCert, PrivateKey pIssuerKey,
			X500Principal pSubjectDN, PublicKey pSubjectKey, int pnValidityDays, CertificateProfile pProfile)
			throws Exception {
		final X509v3CertificateBuilder builder = newBuilder(pIssuerCert.getSubjectX500Principal(),
			pProfile.getSerialNumber(), pnValidityDays, pSubjectDN, pSubjectKey);
		final JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		if (pProfile.isAddBasicConstraints()) {
			final BasicConstraints bc = !pProfile.isBasicConstraintsIsCA() ? new BasicConstraints(false)
				: pProfile.isBasicConstraintsPathLengthRestricted()
					? new BasicConstraints(pProfile.getBasicConstraintsPathLength()) : new BasicConstraints(true);
			builder.addExtension(Extension.basicConstraints, pProfile.isBasicConstraintsCritical(), bc);
		}
		if (pProfile.isAddSubjectKeyIdentifier()) {
			builder.addExtension(Extension.subjectKeyIdentifier, pProfile.isSubjectKeyIdentifierCritical(),
				utils.createSubjectKeyIdentifier(pSubjectKey));
		}
		if (pProfile.isAddAuthorityKeyIdentifier()) {
			builder.addExtension(Extension.authorityKeyIdentifier, pProfile.isAuthorityKeyIdentifierCritical(),
				utils.createAuthorityKeyIdentifier(pIssuerCert));
		}
		if (pProfile.isAddBasicKeyUsage()) {
			builder.addExtension(Extension.keyUsage, pProfile.isBasicKeyUsageCritical(), new KeyUsage(keyUsageBits(pProfile)));
		}
		if (pProfile.isAddExtendedKeyUsage()) {
			builder.addExtension(Extension.extendedKeyUsage, pProfile.isExtendedKeyUsageCritical(),
				new ExtendedKeyUsage(keyPurposes(pProfile)));
		}
		if (pProfile.isAddCRLDistributionPoint()) {
			final GeneralNames names = new GeneralNames(uriName(pProfile.getCRLDistributionPoint().toString()));
			builder.addExtension(Extension.cRLDistributionPoints, pProfile.isCRLDistributionPointCritical(),
				new CRLDistPoint(new DistributionPoint[] {
					new DistributionPoint(new DistributionPointName(names), null, null) }));
		}
		if (pProfile.isAddOCSPResponderLocation()) {
			builder.addExtension(Extension.authorityInfoAccess, pProfile.isOCSPResponderLocationCritical(),
				new AuthorityInformationAccess(new AccessDescription(AccessDescription.id_ad_ocsp,
					uriName(pProfile.getOCSPResponderLocation().toString()))));
		}
		if (pProfile.isAddSubjectAltName() && pProfile.getSubjectAltName() != null) {
			builder.addExtension(Extension.subjectAlternativeName, pProfile.isSubjectAltNameCritical(),
				pProfile.getSubjectAltName().toGeneralNames());
		}
		return sign(builder, pIssuerKey, pProfile.getSignatureHashAlgorithmName());
	}

	/**
	 * @param pSubject the subject.
	 * @param pAltName the requested alternative name, or <code>null</code>.
	 * @param pChallengePassword the challenge password, or <code>null</code>.
	 * @param pKeyPair the key pair; its private key signs with SHA-256.
	 * @return the PKCS#10 request.
	 * @exception Exception if the key cannot sign.
	 */
	public PKCS10CertificateRequest createCertificateRequest(X500Principal pSubject, AlternativeName pAltName,
			String pChallengePassword, KeyPair pKeyPair) throws Exception {
		final PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(pSubject,
			pKeyPair.getPublic());
		if (pChallengePassword != null) {
			builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword,
				ASN1PrintableString.isPrintableString(pChallengePassword) ? new DERPrintableString(pChallengePassword)
					: new DERUTF8String(pChallengePassword));
		}
		if (pAltName != null) {
			builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
				new Extensions(new Extension(Extension.subjectAlternativeName, false,
					pAltName.toGeneralNames().getEncoded())));
		}
		return new PKCS10CertificateRequest(builder.build(signer(pKeyPair.getPrivate(), "SHA-256")));
	}

	/**
	 * @param pHash <code>MD5</code>, <code>SHA-1</code>, <code>SHA-256</code>, ...
	 * @param pKeyAlgorithm the algorithm of the signing key.
	 * @return the JCA signature algorithm, e.g. <code>SHA256withECDSA</code>.
	 * @exception GeneralSecurityException if the key cannot sign with that hash.
	 */
	static String getSignatureAlgorithm(String pHash, String pKeyAlgorithm) throws GeneralSecurityException {
		final String hash = pHash.replace("-", "");
		final String key;
		if ("RSA".equals(pKeyAlgorithm)) {
			key = "RSA";
		}
		else if ("DSA".equals(pKeyAlgorithm) && !"MD5".equals(hash)) {
			key = "DSA";
		}
		else if (("EC".equals(pKeyAlgorithm) || "ECDSA".equals(pKeyAlgorithm)) && !"MD5".equals(hash)) {
			key = "ECDSA";
		}
		else {
			throw new GeneralSecurityException("a " + pKeyAlgorithm + " key cannot sign with " + pHash);
		}
		return hash + "with" + key;
	}

	private X509v3CertificateBuilder newBuilder(X500Principal pIssuer, BigInteger pSerial, int pnValidityDays,
			X500Principal pSubject, PublicKey pKey) {
		final long now = System.currentTimeMillis();
		return new JcaX509v3CertificateBuilder(pIssuer, pSerial, new Date(now),
			new Date(now + TimeUnit.DAYS.toMillis(pnValidityDays)), pSubject, pKey);
	}

	private X509Certificate sign(X509v3CertificateBuilder pBuilder, PrivateKey pKey, String pHash) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(pBuilder.build(signer(pKey, pHash)));
	}

	private ContentSigner signer(PrivateKey pKey, String pHash) throws Exception {
		final JcaContentSignerBuilder builder = new JcaContentSignerBuilder(getSignatureAlgorithm(pHash,
			pKey.getAlgorithm()));
		return builder.build(pKey);
	}

	private static BigInteger newSerialNumber() {
		return new BigInteger(63, RANDOM).add(BigInteger.ONE);
	}

	private static GeneralName uriName(String pURI) {
		return new GeneralName(GeneralName.uniformResourceIdentifier, pURI);
	}

	private static int keyUsageBits(CertificateProfile pProfile) {
		int bits = 0;
		bits |= pProfile.isBasicKeyUsageDigitalSignature() ? KeyUsage.digitalSignature : 0;
		bits |= pProfile.isBasicKeyUsageNonRepudiation() ? KeyUsage.nonRepudiation : 0;
		bits |= pProfile.isBasicKeyUsageKeyEncipherment() ? KeyUsage.keyEncipherment : 0;
		bits |= pProfile.isBasicKeyUsageDataEncipherment() ? KeyUsage.dataEncipherment : 0;
		bits |= pProfile.isBasicKeyUsageKeyAgreement() ? KeyUsage.keyAgreement : 0;
		bits |= pProfile.isBasicKeyUsageKeyCertSign() ? KeyUsage.keyCertSign : 0;
		bits |= pProfile.isBasicKeyUsageCRLSign() ? KeyUsage.cRLSign : 0;
		bits |= pProfile.isBasicKeyUsageEncipherOnly() ? KeyUsage.encipherOnly : 0;
		bits |= pProfile.isBasicKeyUsageDecipherOnly() ? KeyUsage.decipherOnly : 0;
		return bits;
	}

	private static KeyPurposeId[] keyPurposes(CertificateProfile pProfile) {
		final List<KeyPurposeId> ids = new ArrayList<KeyPurposeId>();
		if (pProfile.isExtendedKeyUsageServerAuth()) {
			ids.add(KeyPurposeId.id_kp_serverAuth);
		}
		if (pProfile.isExtendedKeyUsageClientAuth()) {
			ids.add(KeyPurposeId.id_kp_clientAuth);
		}
		if (pProfile.isExtendedKeyUsageCodeSigning()) {
			ids.add(KeyPurposeId.id_kp_codeSigning);
		}
		if (pProfile.isExtendedKeyUsageEmailProtection()) {
			ids.add(KeyPurposeId.id_kp_emailProtection);
		}
		if (pProfile.isExtendedKeyUsageTimeStamping()) {
			ids.add(KeyPurposeId.id_kp_timeStamping);
		}
		if (pProfile.isExtendedKeyUsageOCSPSigning()) {
			ids.add(KeyPurposeId.id_kp_OCSPSigning);
		}
		return ids.toArray(new KeyPurposeId[ids.size()]);
	}
}
