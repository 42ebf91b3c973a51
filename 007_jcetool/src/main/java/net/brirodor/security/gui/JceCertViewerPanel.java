package net.brirodor.security.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.KeyStoreKeyInfo;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * Shows a certificate: subject, issuer, serial number, validity, key, fingerprints and
 * extensions, and whether its chain verifies against the certificates of a key store and, when
 * asked, the trust store of the JRE. For a key store entry it also shows the kind of the entry.
 */
public class JceCertViewerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = Logger.getLogger(JceCertViewerPanel.class);

	/** Default of the date format setting. */
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Map<String, String> EXTENSION_NAMES = new HashMap<String, String>();
	static {
		EXTENSION_NAMES.put("2.5.29.14", "SubjectKeyIdentifier");
		EXTENSION_NAMES.put("2.5.29.15", "KeyUsage");
		EXTENSION_NAMES.put("2.5.29.17", "SubjectAlternativeName");
		EXTENSION_NAMES.put("2.5.29.18", "IssuerAlternativeName");
		EXTENSION_NAMES.put("2.5.29.19", "BasicConstraints");
		EXTENSION_NAMES.put("2.5.29.31", "CRLDistributionPoints");
		EXTENSION_NAMES.put("2.5.29.32", "CertificatePolicies");
		EXTENSION_NAMES.put("2.5.29.35", "AuthorityKeyIdentifier");
		EXTENSION_NAMES.put("2.5.29.37", "ExtendedKeyUsage");
		EXTENSION_NAMES.put("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");
	}

	/** Anchors of the JRE trust store, loaded on first use. */
	private static Set<TrustAnchor> sJreAnchors;

	private final JTextField mSubject = field();
	private final JTextField mIssuer = field();
	private final JTextField mSerial = field();
	private final JTextField mValidFrom = field();
	private final JTextField mValidUntil = field();
	private final JTextField mKey = field();
	private final JTextField mSha1 = field();
	private final JTextField mSha256 = field();
	private final JTextField mEntry = field();
	private final JTextField mChain = field();
	private final JTextArea mExtensions = new JTextArea(8, 40);

	private KeyStore mKeyStore;
	private boolean mbUseTrustStore;
	private String mDateFormat = DEFAULT_DATE_FORMAT;
	private char mGroupChar;

	/**
	 * Creates an empty viewer.
	 */
	public JceCertViewerPanel() {
		super(new BorderLayout(5, 5));
		final String[] keys = {"subject", "issuer", "serial", "valid-from", "valid-until", "key", "sha1", "sha256",
			"entry", "chain"};
		final Component[] labels = new Component[keys.length];
		for (int i = 0; i < keys.length; i++) {
			labels[i] = new JLabel(text("label." + keys[i]));
		}
		final JPanel grid = GridLayoutTool.createGridPanel(labels, new Component[] {mSubject, mIssuer, mSerial,
			mValidFrom, mValidUntil, mKey, mSha1, mSha256, mEntry, mChain}, false);
		mExtensions.setEditable(false);
		mExtensions.setFont(Font.decode("Monospaced-PLAIN-12"));
		final JScrollPane extensions = new JScrollPane(mExtensions);
		extensions.setBorder(new TitledBorder(text("label.extensions")));
		setBorder(new EmptyBorder(5, 5, 5, 5));
		add(grid, BorderLayout.NORTH);
		add(extensions, BorderLayout.CENTER);
	}

	/**
	 * Reads the settings <code>&lt;name&gt;.DateFormat</code> and <code>&lt;name&gt;.GroupChar</code>
	 * (the digit grouping character of decimal numbers) from the mapper's variables.
	 * @param pSettingsName the prefix of the variable names.
	 * @param pMapper the mapper; <code>null</code> for none.
	 * @param pbUseDefaults whether a setting that is not found returns to its default (otherwise it
	 * keeps its value).
	 */
	public void loadSettings(String pSettingsName, ReplacementMapper pMapper, boolean pbUseDefaults) {
		final String dateFormat = setting(pMapper, pSettingsName + ".DateFormat");
		if (dateFormat != null || pbUseDefaults) {
			mDateFormat = (dateFormat != null && dateFormat.length() > 0) ? dateFormat : DEFAULT_DATE_FORMAT;
		}
		final String groupChar = setting(pMapper, pSettingsName + ".GroupChar");
		if (groupChar != null || pbUseDefaults) {
			mGroupChar = (groupChar != null && groupChar.length() > 0) ? groupChar.charAt(0) : 0;
		}
	}

	/**
	 * @return the format of dates, as for <code>SimpleDateFormat</code>.
	 */
	public String getDateFormat() {
		return mDateFormat;
	}

	/**
	 * @return the digit grouping character of decimal numbers; 0 for that of the locale.
	 */
	public char getGroupChar() {
		return mGroupChar;
	}

	/**
	 * @return whether chains are also verified against the trust store of the JRE.
	 */
	public boolean isUseTrustStore() {
		return mbUseTrustStore;
	}

	/**
	 * @param pbUseTrustStore whether chains are also verified against the trust store of the JRE;
	 * applies to the next certificate set.
	 */
	public void setUseTrustStore(boolean pbUseTrustStore) {
		mbUseTrustStore = pbUseTrustStore;
	}

	/**
	 * Takes the certificates of a key store (trusted entries and chains of key entries) as the
	 * trusted certificates that chains are verified against, except that a certificate is no anchor
	 * of itself through a key entry's chain; they are read at each verification, so entries added
	 * or removed later count.
	 * @param pKeyStore the loaded key store.
	 */
	public void setKeyStoreCerts(KeyStore pKeyStore) {
		mKeyStore = pKeyStore;
	}

	private List<Certificate> getStoreCerts(Certificate pChecked) {
		final List<Certificate> certs = new ArrayList<Certificate>();
		if (mKeyStore == null) {
			return certs;
		}
		try {
			for (Enumeration<String> en = mKeyStore.aliases(); en.hasMoreElements();) {
				final String alias = en.nextElement();
				final Certificate[] chain = mKeyStore.getCertificateChain(alias);
				if (chain != null) {
					for (Certificate c : chain) {
						// a key entry does not make the certificate checked its own anchor
						if (!c.equals(pChecked)) {
							certs.add(c);
						}
					}
				}
				else if (mKeyStore.getCertificate(alias) != null) {
					certs.add(mKeyStore.getCertificate(alias));
				}
			}
		}
		catch (KeyStoreException kx) {
			LOG.warn("cannot read key store certificates: " + kx, kx);
		}
		return certs;
	}

	/**
	 * Same as {@link #setKeyStoreCerts(KeyStore)}.
	 * @param pKeyStore the loaded key store.
	 */
	public void setTrustedCACerts(KeyStore pKeyStore) {
		setKeyStoreCerts(pKeyStore);
	}

	/**
	 * Clears the viewer.
	 */
	public void reset() {
		for (JTextField f : new JTextField[] {mSubject, mIssuer, mSerial, mValidFrom, mValidUntil, mKey, mSha1,
			mSha256, mEntry, mChain}) {
			f.setText(null);
		}
		mExtensions.setText(null);
	}

	/**
	 * @param pCertInfo the certificate to show.
	 * @exception CertificateException if the certificate cannot be encoded.
	 */
	public void setCertificate(KeyStoreCertInfo pCertInfo) throws CertificateException {
		setCertificate(pCertInfo, null);
	}

	/**
	 * @param pCertInfo the certificate to show, <code>null</code> for none (a secret key entry).
	 * @param pEntry the key store entry it belongs to, or <code>null</code>.
	 * @exception CertificateException if the certificate cannot be encoded.
	 */
	public void setCertificate(KeyStoreCertInfo pCertInfo, KeyStoreEntryInfo pEntry) throws CertificateException {
		reset();
		mEntry.setText(describeEntry(pEntry));
		if (pCertInfo == null) {
			final KeyStoreKeyInfo key = (pEntry != null) ? pEntry.getUnlockedKeyInfo() : null;
			if (key != null) {
				mKey.setText(key.getKey().getAlgorithm() + " " + CertificateInspectionTool.formatKeySize(key.getKey()));
			}
			return;
		}
		final Certificate cert = pCertInfo.getCertificate();
		mKey.setText(CertificateInspectionTool.getKeyDescription(cert.getPublicKey()));
		mSha1.setText(fingerprint(cert, "SHA-1"));
		mSha256.setText(fingerprint(cert, "SHA-256"));
		final X509Certificate x509 = pCertInfo.getX509Certificate();
		if (x509 == null) {
			mSubject.setText(CertificateInspectionTool.getCertificateDescription(pCertInfo));
			return;
		}
		mSubject.setText(x509.getSubjectX500Principal().toString());
		mIssuer.setText(x509.getIssuerX500Principal().toString());
		final DecimalFormat decimal = new DecimalFormat("#,##0");
		if (mGroupChar != 0) {
			final DecimalFormatSymbols symbols = decimal.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(mGroupChar);
			decimal.setDecimalFormatSymbols(symbols);
		}
		byte[] serial = x509.getSerialNumber().toByteArray();
		if (serial.length > 1 && serial[0] == 0) {
			serial = java.util.Arrays.copyOfRange(serial, 1, serial.length);
		}
		mSerial.setText(hex(serial) + " (" + decimal.format(x509.getSerialNumber()) + ")");
		final SimpleDateFormat dates = new SimpleDateFormat(mDateFormat);
		String validity = "";
		try {
			x509.checkValidity();
		}
		catch (CertificateExpiredException ex) {
			validity = " " + text("validity.expired");
		}
		catch (CertificateNotYetValidException ex) {
			validity = " " + text("validity.not-yet");
		}
		mValidFrom.setText(dates.format(x509.getNotBefore()));
		mValidUntil.setText(dates.format(x509.getNotAfter()) + validity);
		mExtensions.setText(describeExtensions(x509));
		mExtensions.setCaretPosition(0);
		final Certificate[] chain = (pEntry != null) ? chainOf(pEntry) : null;
		mChain.setText(verifyChain(x509, chain));
	}

	private String describeEntry(KeyStoreEntryInfo pEntry) {
		if (pEntry == null) {
			return null;
		}
		try {
			final String lock = pEntry.isKeyInfoUnlocked() ? ".unlocked" : ".locked";
			if (pEntry.isPrivateKeyEntry()) {
				return text("entry.private" + lock);
			}
			if (pEntry.isSecretKeyEntry()) {
				return text("entry.secret" + lock);
			}
		}
		catch (KeyStoreException kx) {
			LOG.warn("cannot read entry: " + kx, kx);
		}
		return "?";
	}

	private static Certificate[] chainOf(KeyStoreEntryInfo pEntry) {
		try {
			final KeyStoreCertInfo[] infos = pEntry.getChainInfo();
			if (infos == null) {
				return null;
			}
			final Certificate[] chain = new Certificate[infos.length];
			for (int i = 0; i < infos.length; i++) {
				chain[i] = infos[i].getCertificate();
			}
			return chain;
		}
		catch (KeyStoreException kx) {
			return null;
		}
	}

	/**
	 * Builds and validates a certificate path from the certificate to a trusted certificate (no
	 * revocation check).
	 */
	private String verifyChain(X509Certificate pCert, Certificate[] pChain) {
		final List<Certificate> storeCerts = getStoreCerts(pCert);
		final Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		for (Certificate c : storeCerts) {
			if (c instanceof X509Certificate) {
				anchors.add(new TrustAnchor((X509Certificate) c, null));
			}
		}
		if (mbUseTrustStore) {
			anchors.addAll(getJreAnchors());
		}
		if (anchors.isEmpty()) {
			return text("chain.no-anchors");
		}
		try {
			final List<Certificate> certs = new ArrayList<Certificate>(storeCerts);
			certs.add(pCert);
			if (pChain != null) {
				Collections.addAll(certs, pChain);
			}
			final X509CertSelector selector = new X509CertSelector();
			selector.setCertificate(pCert);
			final PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, selector);
			params.setRevocationEnabled(false);
			params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs)));
			final PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX")
				.build(params);
			return new Message(JceCertViewerPanel.class, "chain.ok").format(
				Integer.valueOf(result.getCertPath().getCertificates().size() + 1),
				CertificateInspectionTool.getCompactDN(result.getTrustAnchor().getTrustedCert().getSubjectX500Principal().toString()));
		}
		catch (CertPathBuilderException ex) {
			return new Message(JceCertViewerPanel.class, "chain.failed").format(ex.getMessage());
		}
		catch (Exception ex) {
			LOG.warn("cannot verify chain: " + ex, ex);
			return new Message(JceCertViewerPanel.class, "chain.failed").format(ex.toString());
		}
	}

	private static synchronized Set<TrustAnchor> getJreAnchors() {
		if (sJreAnchors == null) {
			sJreAnchors = new HashSet<TrustAnchor>();
			try {
				final File file = new File(System.getProperty("java.home"), "lib/security/cacerts");
				final KeyStore cacerts = KeyStore.getInstance(file, (char[]) null);
				for (Enumeration<String> en = cacerts.aliases(); en.hasMoreElements();) {
					final Certificate c = cacerts.getCertificate(en.nextElement());
					if (c instanceof X509Certificate) {
						sJreAnchors.add(new TrustAnchor((X509Certificate) c, null));
					}
				}
			}
			catch (Exception ex) {
				LOG.warn("cannot read the JRE trust store: " + ex, ex);
			}
		}
		return sJreAnchors;
	}

	private String describeExtensions(X509Certificate pCert) {
		final StringBuilder sb = new StringBuilder();
		final Set<String> critical = pCert.getCriticalExtensionOIDs();
		final List<String> oids = new ArrayList<String>();
		if (critical != null) {
			oids.addAll(critical);
		}
		if (pCert.getNonCriticalExtensionOIDs() != null) {
			oids.addAll(pCert.getNonCriticalExtensionOIDs());
		}
		Collections.sort(oids);
		for (String oid : oids) {
			final String name = EXTENSION_NAMES.get(oid);
			sb.append((name != null) ? name + " (" + oid + ")" : oid);
			if (critical != null && critical.contains(oid)) {
				sb.append(' ').append(text("critical"));
			}
			sb.append('\n');
			try {
				final ASN1Primitive value = ASN1Primitive.fromByteArray(
					ASN1OctetString.getInstance(pCert.getExtensionValue(oid)).getOctets());
				sb.append(ASN1Dump.dumpAsString(value, true).replaceAll("(?m)^", "    "));
			}
			catch (Exception ex) {
				sb.append("    ").append(ex).append('\n');
			}
		}
		return sb.toString();
	}

	private static String fingerprint(Certificate pCert, String pAlgorithm) throws CertificateException {
		try {
			return hex(MessageDigest.getInstance(pAlgorithm).digest(pCert.getEncoded()));
		}
		catch (NoSuchAlgorithmException ax) {
			return ax.getMessage();
		}
	}

	private static String hex(byte[] pBytes) {
		final StringBuilder sb = new StringBuilder();
		for (byte b : pBytes) {
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02X", Integer.valueOf(b & 0xff)));
		}
		return sb.toString();
	}

	private static String setting(ReplacementMapper pMapper, String pName) {
		if (pMapper == null) {
			return null;
		}
		try {
			return pMapper.fill("${" + pName + "}");
		}
		catch (ReplacementException ex) {
			return null;
		}
	}

	private static String text(String pKey) {
		return new Message(JceCertViewerPanel.class, pKey).format();
	}

	private static JTextField field() {
		final JTextField f = new JTextField(40);
		f.setEditable(false);
		return f;
	}
}
