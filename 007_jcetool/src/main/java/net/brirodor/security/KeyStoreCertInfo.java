package net.brirodor.security;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A certificate as found in a key store entry or in a certificate file.
 */
public class KeyStoreCertInfo {
	private final Certificate mCertificate;

	/**
	 * @param pCertificate the certificate; must not be <code>null</code>.
	 */
	public KeyStoreCertInfo(Certificate pCertificate) {
		mCertificate = pCertificate;
	}

	/**
	 * @return the certificate.
	 */
	public Certificate getCertificate() {
		return mCertificate;
	}

	/**
	 * @return the certificate as X.509 certificate, or <code>null</code> if it is of another type.
	 */
	public X509Certificate getX509Certificate() {
		return (mCertificate instanceof X509Certificate) ? (X509Certificate) mCertificate : null;
	}
}
