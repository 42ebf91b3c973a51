package net.brirodor.security;

import java.io.IOException;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * A PKCS#10 certificate request: the subject, its public key and optional attributes (challenge
 * password, requested alternative name), signed with the subject's private key.
 */
public class PKCS10CertificateRequest {
	private final JcaPKCS10CertificationRequest mRequest;

	/**
	 * @param pDer the DER encoded request.
	 * @exception IOException if the data is no request.
	 */
	public PKCS10CertificateRequest(byte[] pDer) throws IOException {
		try {
			mRequest = new JcaPKCS10CertificationRequest(pDer);
		}
		catch (RuntimeException ex) {
			throw new IOException("malformed certificate request: " + ex, ex);
		}
	}

	/**
	 * @param pRequest a request made by BouncyCastle.
	 */
	PKCS10CertificateRequest(PKCS10CertificationRequest pRequest) {
		mRequest = new JcaPKCS10CertificationRequest(pRequest);
	}

	/**
	 * @return the DER encoded request.
	 * @exception IOException if the request cannot be encoded.
	 */
	public byte[] getEncoded() throws IOException {
		return mRequest.getEncoded();
	}

	/**
	 * @return whether the request has a subject and a public key that can be read.
	 */
	public boolean isWellFormed() {
		try {
			return mRequest.getSubject() != null && mRequest.getPublicKey() != null;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * @param pProvider the provider that verifies; <code>null</code> or empty for the default.
	 * @return whether the signature is made by the private key of the requested public key.
	 * @exception Exception if the signature cannot be checked.
	 */
	public boolean verify(String pProvider) throws Exception {
		final JcaContentVerifierProviderBuilder builder = new JcaContentVerifierProviderBuilder();
		if (pProvider != null && pProvider.length() > 0) {
			builder.setProvider(pProvider);
		}
		return mRequest.isSignatureValid(builder.build(mRequest.getSubjectPublicKeyInfo()));
	}

	/**
	 * @return the requested public key.
	 * @exception Exception if the key cannot be read.
	 */
	public PublicKey createPublicKey() throws Exception {
		return mRequest.getPublicKey();
	}

	/**
	 * @return the subject.
	 */
	public X500Principal getSubject() {
		try {
			return new X500Principal(mRequest.getSubject().getEncoded());
		}
		catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * @return the alternative name requested in the extension request, or <code>null</code>.
	 */
	public AlternativeName getAlternativeName() {
		for (Attribute attr : mRequest.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
			final GeneralNames names = GeneralNames.fromExtensions(
				Extensions.getInstance(attr.getAttrValues().getObjectAt(0)), Extension.subjectAlternativeName);
			if (names != null) {
				return AlternativeName.fromGeneralNames(names);
			}
		}
		return null;
	}

	/**
	 * @return the challenge password, or <code>null</code>.
	 */
	public String getChallengePassword() {
		final Attribute[] attrs = mRequest.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
		if (attrs.length == 0) {
			return null;
		}
		return ((ASN1String) attrs[0].getAttrValues().getObjectAt(0)).getString();
	}
}
