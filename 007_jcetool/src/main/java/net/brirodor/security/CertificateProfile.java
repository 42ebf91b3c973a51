/*
 * Holds the settings that CertificateBuilder.issueCertificate reads when it issues a certificate:
 * the signature hash name, the serial number and, for each extension, an add flag, a critical flag
 * and the extension's content. The builder adds an extension only when its add flag is set, and
 * marks it critical by the matching critical flag. The object is a plain mutable bean with no
 * checks in its setters; isValid is the one place that tests that the required values are present.
 * The copy constructor lets a caller derive a variant profile without changing the original's own
 * fields.
 */
package net.brirodor.security;

import java.math.BigInteger;
import java.net.URI;

/**
 * Settings for issuing a certificate: the signature hash, the serial number and the extensions.
 */
public class CertificateProfile {
	/**
	 * Hash name such as SHA-256; issueCertificate passes it to getSignatureAlgorithm, which
	 * removes the hyphens and appends the key type, so SHA-256 with an RSA issuer key becomes
	 * SHA256withRSA, while MD5 with a DSA or EC key throws GeneralSecurityException.
	 */
	private String mSignatureHashAlgorithmName;
	/**
	 * Used as the serial number exactly as set; unlike self-signed certificates, which draw a
	 * random one, nothing here makes it unique or positive.
	 */
	private BigInteger mSerialNumber;
	/**
	 * With IsCA false the builder writes an end-entity basic constraint and ignores the path
	 * length; with IsCA true it writes the path length only if PathLengthRestricted is set,
	 * otherwise a CA constraint with no limit.
	 */
	private boolean mbAddBasicConstraints;
	private boolean mbBasicConstraintsCritical;
	private boolean mbBasicConstraintsIsCA;
	private boolean mbBasicConstraintsPathLengthRestricted;
	/**
	 * Read only when both IsCA and PathLengthRestricted are set; the default 0 then yields a CA
	 * that may not have further CAs below it.
	 */
	private int mnBasicConstraintsPathLength;
	/**
	 * The subject key identifier is computed from the subject's public key, the authority key
	 * identifier from the issuer certificate.
	 */
	private boolean mbAddSubjectKeyIdentifier;
	private boolean mbSubjectKeyIdentifierCritical;
	private boolean mbAddAuthorityKeyIdentifier;
	private boolean mbAuthorityKeyIdentifierCritical;
	/**
	 * The nine usage flags below are OR-ed into one KeyUsage bit mask; with the add flag set and
	 * none of them set, the mask is 0.
	 */
	private boolean mbAddBasicKeyUsage;
	private boolean mbBasicKeyUsageCritical;
	private boolean mbBasicKeyUsageDigitalSignature;
	private boolean mbBasicKeyUsageNonRepudiation;
	private boolean mbBasicKeyUsageKeyEncipherment;
	private boolean mbBasicKeyUsageDataEncipherment;
	private boolean mbBasicKeyUsageKeyAgreement;
	private boolean mbBasicKeyUsageKeyCertSign;
	private boolean mbBasicKeyUsageCRLSign;
	private boolean mbBasicKeyUsageEncipherOnly;
	private boolean mbBasicKeyUsageDecipherOnly;
	/**
	 * Set purposes are listed in the fixed order server auth, client auth, code signing, e-mail
	 * protection, time stamping, OCSP signing.
	 */
	private boolean mbAddExtendedKeyUsage;
	private boolean mbExtendedKeyUsageCritical;
	private boolean mbExtendedKeyUsageServerAuth;
	private boolean mbExtendedKeyUsageClientAuth;
	private boolean mbExtendedKeyUsageCodeSigning;
	private boolean mbExtendedKeyUsageEmailProtection;
	private boolean mbExtendedKeyUsageTimeStamping;
	private boolean mbExtendedKeyUsageOCSPSigning;
	private boolean mbAddCRLDistributionPoint;
	private boolean mbCRLDistributionPointCritical;
	/**
	 * Written as the single distribution point, as a URI general name built from toString.
	 */
	private URI mCRLDistributionPoint;
	private boolean mbAddOCSPResponderLocation;
	private boolean mbOCSPResponderLocationCritical;
	/**
	 * Written as the single OCSP access description of the authority information access extension.
	 */
	private URI mOCSPResponderLocation;
	private boolean mbAddSubjectAltName;
	private boolean mbSubjectAltNameCritical;
	/**
	 * Written by its toGeneralNames; issueCertificate skips the extension when this is null even
	 * if the add flag is set, and this class never calls the name's own isValid.
	 */
	private AlternativeName mSubjectAltName;

	/**
	 * Creates a profile without extensions.
	 */
	public CertificateProfile() {
	}

	/**
	 * @param pOther the profile to copy.
	 */
	public CertificateProfile(CertificateProfile pOther) {
		// Copies field by field; the BigInteger, URI and AlternativeName references are shared, so
		// changing the AlternativeName through its setters afterwards affects both profiles. A new
		// field must be copied here as well, or copies silently drop it.
		mSignatureHashAlgorithmName = pOther.mSignatureHashAlgorithmName;
		mSerialNumber = pOther.mSerialNumber;
		mbAddBasicConstraints = pOther.mbAddBasicConstraints;
		mbBasicConstraintsCritical = pOther.mbBasicConstraintsCritical;
		mbBasicConstraintsIsCA = pOther.mbBasicConstraintsIsCA;
		mbBasicConstraintsPathLengthRestricted = pOther.mbBasicConstraintsPathLengthRestricted;
		mnBasicConstraintsPathLength = pOther.mnBasicConstraintsPathLength;
		mbAddSubjectKeyIdentifier = pOther.mbAddSubjectKeyIdentifier;
		mbSubjectKeyIdentifierCritical = pOther.mbSubjectKeyIdentifierCritical;
		mbAddAuthorityKeyIdentifier = pOther.mbAddAuthorityKeyIdentifier;
		mbAuthorityKeyIdentifierCritical = pOther.mbAuthorityKeyIdentifierCritical;
		mbAddBasicKeyUsage = pOther.mbAddBasicKeyUsage;
		mbBasicKeyUsageCritical = pOther.mbBasicKeyUsageCritical;
		mbBasicKeyUsageDigitalSignature = pOther.mbBasicKeyUsageDigitalSignature;
		mbBasicKeyUsageNonRepudiation = pOther.mbBasicKeyUsageNonRepudiation;
		mbBasicKeyUsageKeyEncipherment = pOther.mbBasicKeyUsageKeyEncipherment;
		mbBasicKeyUsageDataEncipherment = pOther.mbBasicKeyUsageDataEncipherment;
		mbBasicKeyUsageKeyAgreement = pOther.mbBasicKeyUsageKeyAgreement;
		mbBasicKeyUsageKeyCertSign = pOther.mbBasicKeyUsageKeyCertSign;
		mbBasicKeyUsageCRLSign = pOther.mbBasicKeyUsageCRLSign;
		mbBasicKeyUsageEncipherOnly = pOther.mbBasicKeyUsageEncipherOnly;
		mbBasicKeyUsageDecipherOnly = pOther.mbBasicKeyUsageDecipherOnly;
		mbAddExtendedKeyUsage = pOther.mbAddExtendedKeyUsage;
		mbExtendedKeyUsageCritical = pOther.mbExtendedKeyUsageCritical;
		mbExtendedKeyUsageServerAuth = pOther.mbExtendedKeyUsageServerAuth;
		mbExtendedKeyUsageClientAuth = pOther.mbExtendedKeyUsageClientAuth;
		mbExtendedKeyUsageCodeSigning = pOther.mbExtendedKeyUsageCodeSigning;
		mbExtendedKeyUsageEmailProtection = pOther.mbExtendedKeyUsageEmailProtection;
		mbExtendedKeyUsageTimeStamping = pOther.mbExtendedKeyUsageTimeStamping;
		mbExtendedKeyUsageOCSPSigning = pOther.mbExtendedKeyUsageOCSPSigning;
		mbAddCRLDistributionPoint = pOther.mbAddCRLDistributionPoint;
		mbCRLDistributionPointCritical = pOther.mbCRLDistributionPointCritical;
		mCRLDistributionPoint = pOther.mCRLDistributionPoint;
		mbAddOCSPResponderLocation = pOther.mbAddOCSPResponderLocation;
		mbOCSPResponderLocationCritical = pOther.mbOCSPResponderLocationCritical;
		mOCSPResponderLocation = pOther.mOCSPResponderLocation;
		mbAddSubjectAltName = pOther.mbAddSubjectAltName;
		mbSubjectAltNameCritical = pOther.mbSubjectAltNameCritical;
		mSubjectAltName = pOther.mSubjectAltName;
	}

	/**
	 * @return whether a hash and a serial number are set, and a location for each location
	 * extension to add (and a name for the alternative name).
	 */
	public boolean isValid() {
		// The CRL and OCSP URIs are dereferenced by issueCertificate whenever their add flag is
		// set, so a profile with, say, the CRL add flag true and no URI returns false here.
		// Neither the hash name's support for the issuer key nor the path length is tested.
		return mSignatureHashAlgorithmName != null && mSerialNumber != null
			&& (!mbAddCRLDistributionPoint || mCRLDistributionPoint != null)
			&& (!mbAddOCSPResponderLocation || mOCSPResponderLocation != null)
			&& (!mbAddSubjectAltName || mSubjectAltName != null);
	}

	/**
	 * Accessors below store and return values without checks or copies.
	 */
	public String getSignatureHashAlgorithmName() { return mSignatureHashAlgorithmName; }
	public void setSignatureHashAlgorithmName(String pName) { mSignatureHashAlgorithmName = pName; }
	public BigInteger getSerialNumber() { return mSerialNumber; }
	public void setSerialNumber(BigInteger pSerialNumber) { mSerialNumber = pSerialNumber; }

	/**
	 * Basic constraints settings, combined by issueCertificate as described at the fields.
	 */
	public boolean isAddBasicConstraints() { return mbAddBasicConstraints; }
	public void setAddBasicConstraints(boolean pb) { mbAddBasicConstraints = pb; }
	public boolean isBasicConstraintsCritical() { return mbBasicConstraintsCritical; }
	public void setBasicConstraintsCritical(boolean pb) { mbBasicConstraintsCritical = pb; }
	public boolean isBasicConstraintsIsCA() { return mbBasicConstraintsIsCA; }
	public void setBasicConstraintsIsCA(boolean pb) { mbBasicConstraintsIsCA = pb; }
	public boolean isBasicConstraintsPathLengthRestricted() { return mbBasicConstraintsPathLengthRestricted; }
	public void setBasicConstraintsPathLengthRestricted(boolean pb) { mbBasicConstraintsPathLengthRestricted = pb; }
	public int getBasicConstraintsPathLength() { return mnBasicConstraintsPathLength; }
	public void setBasicConstraintsPathLength(int pn) { mnBasicConstraintsPathLength = pn; }

	/**
	 * Key identifier settings; each identifier needs no value of its own.
	 */
	public boolean isAddSubjectKeyIdentifier() { return mbAddSubjectKeyIdentifier; }
	public void setAddSubjectKeyIdentifier(boolean pb) { mbAddSubjectKeyIdentifier = pb; }
	public boolean isSubjectKeyIdentifierCritical() { return mbSubjectKeyIdentifierCritical; }
	public void setSubjectKeyIdentifierCritical(boolean pb) { mbSubjectKeyIdentifierCritical = pb; }
	public boolean isAddAuthorityKeyIdentifier() { return mbAddAuthorityKeyIdentifier; }
	public void setAddAuthorityKeyIdentifier(boolean pb) { mbAddAuthorityKeyIdentifier = pb; }
	public boolean isAuthorityKeyIdentifierCritical() { return mbAuthorityKeyIdentifierCritical; }
	public void setAuthorityKeyIdentifierCritical(boolean pb) { mbAuthorityKeyIdentifierCritical = pb; }

	/**
	 * Key usage settings; each flag maps to one KeyUsage bit.
	 */
	public boolean isAddBasicKeyUsage() { return mbAddBasicKeyUsage; }
	public void setAddBasicKeyUsage(boolean pb) { mbAddBasicKeyUsage = pb; }
	public boolean isBasicKeyUsageCritical() { return mbBasicKeyUsageCritical; }
	public void setBasicKeyUsageCritical(boolean pb) { mbBasicKeyUsageCritical = pb; }
	public boolean isBasicKeyUsageDigitalSignature() { return mbBasicKeyUsageDigitalSignature; }
	public void setBasicKeyUsageDigitalSignature(boolean pb) { mbBasicKeyUsageDigitalSignature = pb; }
	public boolean isBasicKeyUsageNonRepudiation() { return mbBasicKeyUsageNonRepudiation; }
	public void setBasicKeyUsageNonRepudiation(boolean pb) { mbBasicKeyUsageNonRepudiation = pb; }
	public boolean isBasicKeyUsageKeyEncipherment() { return mbBasicKeyUsageKeyEncipherment; }
	public void setBasicKeyUsageKeyEncipherment(boolean pb) { mbBasicKeyUsageKeyEncipherment = pb; }
	public boolean isBasicKeyUsageDataEncipherment() { return mbBasicKeyUsageDataEncipherment; }
	public void setBasicKeyUsageDataEncipherment(boolean pb) { mbBasicKeyUsageDataEncipherment = pb; }
	public boolean isBasicKeyUsageKeyAgreement() { return mbBasicKeyUsageKeyAgreement; }
	public void setBasicKeyUsageKeyAgreement(boolean pb) { mbBasicKeyUsageKeyAgreement = pb; }
	public boolean isBasicKeyUsageKeyCertSign() { return mbBasicKeyUsageKeyCertSign; }
	public void setBasicKeyUsageKeyCertSign(boolean pb) { mbBasicKeyUsageKeyCertSign = pb; }
	public boolean isBasicKeyUsageCRLSign() { return mbBasicKeyUsageCRLSign; }
	public void setBasicKeyUsageCRLSign(boolean pb) { mbBasicKeyUsageCRLSign = pb; }
	public boolean isBasicKeyUsageEncipherOnly() { return mbBasicKeyUsageEncipherOnly; }
	public void setBasicKeyUsageEncipherOnly(boolean pb) { mbBasicKeyUsageEncipherOnly = pb; }
	public boolean isBasicKeyUsageDecipherOnly() { return mbBasicKeyUsageDecipherOnly; }
	public void setBasicKeyUsageDecipherOnly(boolean pb) { mbBasicKeyUsageDecipherOnly = pb; }

	/**
	 * Extended key usage settings; each flag adds one key purpose.
	 */
	public boolean isAddExtendedKeyUsage() { return mbAddExtendedKeyUsage; }
	public void setAddExtendedKeyUsage(boolean pb) { mbAddExtendedKeyUsage = pb; }
	public boolean isExtendedKeyUsageCritical() { return mbExtendedKeyUsageCritical; }
	public void setExtendedKeyUsageCritical(boolean pb) { mbExtendedKeyUsageCritical = pb; }
	public boolean isExtendedKeyUsageServerAuth() { return mbExtendedKeyUsageServerAuth; }
	public void setExtendedKeyUsageServerAuth(boolean pb) { mbExtendedKeyUsageServerAuth = pb; }
	public boolean isExtendedKeyUsageClientAuth() { return mbExtendedKeyUsageClientAuth; }
	public void setExtendedKeyUsageClientAuth(boolean pb) { mbExtendedKeyUsageClientAuth = pb; }
	public boolean isExtendedKeyUsageCodeSigning() { return mbExtendedKeyUsageCodeSigning; }
	public void setExtendedKeyUsageCodeSigning(boolean pb) { mbExtendedKeyUsageCodeSigning = pb; }
	public boolean isExtendedKeyUsageEmailProtection() { return mbExtendedKeyUsageEmailProtection; }
	public void setExtendedKeyUsageEmailProtection(boolean pb) { mbExtendedKeyUsageEmailProtection = pb; }
	public boolean isExtendedKeyUsageTimeStamping() { return mbExtendedKeyUsageTimeStamping; }
	public void setExtendedKeyUsageTimeStamping(boolean pb) { mbExtendedKeyUsageTimeStamping = pb; }
	public boolean isExtendedKeyUsageOCSPSigning() { return mbExtendedKeyUsageOCSPSigning; }
	public void setExtendedKeyUsageOCSPSigning(boolean pb) { mbExtendedKeyUsageOCSPSigning = pb; }

	/**
	 * CRL distribution point settings; the URI must be set whenever the add flag is.
	 */
	public boolean isAddCRLDistributionPoint() { return mbAddCRLDistributionPoint; }
	public void setAddCRLDistributionPoint(boolean pb) { mbAddCRLDistributionPoint = pb; }
	public boolean isCRLDistributionPointCritical() { return mbCRLDistributionPointCritical; }
	public void setCRLDistributionPointCritical(boolean pb) { mbCRLDistributionPointCritical = pb; }
	public URI getCRLDistributionPoint() { return mCRLDistributionPoint; }
	public void setCRLDistributionPoint(URI pURI) { mCRLDistributionPoint = pURI; }

	/**
	 * OCSP responder settings; the URI must be set whenever the add flag is.
	 */
	public boolean isAddOCSPResponderLocation() { return mbAddOCSPResponderLocation; }
	public void setAddOCSPResponderLocation(boolean pb) { mbAddOCSPResponderLocation = pb; }
	public boolean isOCSPResponderLocationCritical() { return mbOCSPResponderLocationCritical; }
	public void setOCSPResponderLocationCritical(boolean pb) { mbOCSPResponderLocationCritical = pb; }
	public URI getOCSPResponderLocation() { return mOCSPResponderLocation; }
	public void setOCSPResponderLocation(URI pURI) { mOCSPResponderLocation = pURI; }

	/**
	 * Subject alternative name settings; the name itself is not validated here.
	 */
	public boolean isAddSubjectAltName() { return mbAddSubjectAltName; }
	public void setAddSubjectAltName(boolean pb) { mbAddSubjectAltName = pb; }
	public boolean isSubjectAltNameCritical() { return mbSubjectAltNameCritical; }
	public void setSubjectAltNameCritical(boolean pb) { mbSubjectAltNameCritical = pb; }
	public AlternativeName getSubjectAltName() { return mSubjectAltName; }
	public void setSubjectAltName(AlternativeName pName) { mSubjectAltName = pName; }
}
