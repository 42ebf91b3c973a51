package net.brirodor.security;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Base64;
import java.util.List;

import javax.crypto.interfaces.DHKey;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Texts that describe certificates and keys.
 */
public final class CertificateInspectionTool {
	private CertificateInspectionTool() {
	}

	/** Attribute types from the most to the least specific; others follow them. */
	private static final List<String> DN_ORDER = Arrays.asList("CN", "UID", "E", "EMAILADDRESS", "OU", "O", "L", "ST",
		"C", "DC");

	/**
	 * @param pDN a distinguished name, e.g. <code>CN=Jane, O=Example, C=DE</code>.
	 * @return its attribute values, most specific first, e.g. <code>Jane, Example, DE</code> (also
	 * for <code>C=DE, O=Example, CN=Jane</code>); the name itself if it cannot be parsed.
	 */
	public static String getCompactDN(String pDN) {
		try {
			final List<Rdn> rdns = new ArrayList<Rdn>(new LdapName(pDN).getRdns());
			Collections.reverse(rdns);
			rdns.sort(Comparator.comparingInt(pRdn -> {
				final int rank = DN_ORDER.indexOf(pRdn.getType().toUpperCase());
				return (rank < 0) ? DN_ORDER.size() : rank;
			}));
			final List<String> values = new ArrayList<String>();
			for (Rdn rdn : rdns) {
				values.add(String.valueOf(rdn.getValue()));
			}
			return String.join(", ", values);
		}
		catch (InvalidNameException | IllegalArgumentException ex) {
			return pDN;
		}
	}

	/**
	 * @param pCertInfo a certificate.
	 * @return its type and the description of its public key.
	 */
	public static String getCertificateDescription(KeyStoreCertInfo pCertInfo) {
		return pCertInfo.getCertificate().getType() + " " + getKeyDescription(pCertInfo.getCertificate().getPublicKey());
	}

	/**
	 * @param pKey a key, or <code>null</code>.
	 * @return its size, e.g. <code>2048 bits</code>, or <code>?</code> if it is not known.
	 */
	public static String formatKeySize(Key pKey) {
		final int bits = getKeySize(pKey);
		return (bits > 0) ? (bits + " bits") : "?";
	}

	/**
	 * @param pKey a public key.
	 * @return its algorithm and size, e.g. <code>RSA 2048 bits</code>.
	 */
	public static String getKeyDescription(PublicKey pKey) {
		return pKey.getAlgorithm() + " " + formatKeySize(pKey);
	}

	/**
	 * @param pDer DER encoded data.
	 * @param pLabel the PEM label, e.g. <code>CERTIFICATE</code>.
	 * @return the PEM text, lines ended with <code>\n</code>.
	 */
	public static String formatPEM(byte[] pDer, String pLabel) {
		final String base64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(pDer);
		return "-----BEGIN " + pLabel + "-----\n" + base64 + "\n-----END " + pLabel + "-----\n";
	}

	private static int getKeySize(Key pKey) {
		if (pKey instanceof RSAKey) {
			return ((RSAKey) pKey).getModulus().bitLength();
		}
		if (pKey instanceof ECKey) {
			return ((ECKey) pKey).getParams().getCurve().getField().getFieldSize();
		}
		if (pKey instanceof DSAKey && ((DSAKey) pKey).getParams() != null) {
			return ((DSAKey) pKey).getParams().getP().bitLength();
		}
		if (pKey instanceof DHKey) {
			return ((DHKey) pKey).getParams().getP().bitLength();
		}
		if (pKey != null && "RAW".equals(pKey.getFormat()) && pKey.getEncoded() != null) {
			return pKey.getEncoded().length * 8;
		}
		return 0;
	}
}
