package net.brirodor.plugins.filehandler.jcetool;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import net.brirodor.modules.workflow.WorkflowStateBase;
import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.EqualTool;
import net.brirodor.util.Password;

/**
 * Shared state of the add-entry wizard. Each value is kept in the data map under its key (the
 * constants below), so that the wizard's conditions can test it; a value that is not set is not
 * in the map. Setting a different value tells the listeners that the data changed.
 */
public class AddEntryWizardState extends WorkflowStateBase<Map<String, Object>, AddEntryWizardStepBase> {

	private static final long serialVersionUID = 3087470745310874245L;

	public static final String KEY_STORE_TYPE = "keyStoreType";
	public static final String START_ENTRY = "startEntry";
	public static final String OPERATION = "operation";
	public static final String PROVIDER = "provider";
	public static final String SECRET_KEY_KIND = "secretKeyKind";
	public static final String KEY_PAIR_KIND = "keyPairKind";
	public static final String KEY_SIZE = "keySize";
	public static final String ALIAS = "alias";
	public static final String DISTINGUISHED_NAME = "distinguishedName";
	public static final String SUGGESTED_DISTINGUISHED_NAME = "suggestedDistinguishedName";
	public static final String VALIDITY = "validity";
	public static final String CERT_INFO = "certInfo";
	public static final String ADD_CERTIFICATE_MODE = "addCertificateMode";
	public static final String CONFIRMATION = "confirmation";
	public static final String CERTIFICATE_REQUEST = "certificateRequest";
	public static final String CERTIFICATE_PROFILE = "certificateProfile";
	public static final String DESIRE_ALTERNATIVE_NAME = "desireAlternativeName";
	public static final String ALTERNATIVE_NAME = "alternativeName";
	public static final String SUGGESTED_ALTERNATIVE_NAME = "suggestedAlternativeName";
	public static final String ALTERNATIVE_NAME_CRITICAL = "alternativeNameCritical";
	public static final String PASSWORD = "password";
	public static final String EXPORTED = "exported";
	public static final String IMPORTED_KEY = "importedKey";
	public static final String ISSUED_CERTIFICATE = "issuedCertificate";
	public static final String PEM = "pem";

	private final Map<String, Object> mData = new HashMap<String, Object>();

	/**
	 * @param keyStoreType the type of the edited key store, e.g. <code>JKS</code>.
	 * @param startEntry the entry selected in the editor, or <code>null</code>.
	 */
	public AddEntryWizardState(String keyStoreType, KeyStoreEntryInfo startEntry) {
		mData.put(KEY_STORE_TYPE, keyStoreType);
		if (startEntry != null) {
			mData.put(START_ENTRY, startEntry);
		}
	}

	@Override
	public final Map<String, Object> getData() {
		return mData;
	}

	/**
	 * Sets a value; <code>null</code> removes it. Only a change is reported.
	 */
	protected final void set(String key, Object value) {
		if (!EqualTool.equals(mData.get(key), value)) {
			if (value != null) {
				mData.put(key, value);
			}
			else {
				mData.remove(key);
			}
			notifyDataChanged();
		}
	}

	@SuppressWarnings("unchecked")
	protected final <T> T get(String key) {
		return (T) mData.get(key);
	}

	public KeyStoreEntryInfo getStartEntry() { return get(START_ENTRY); }

	public WizardOperation getOperation() { return get(OPERATION); }
	public void setOperation(WizardOperation operation) { set(OPERATION, operation); }

	/** @return the provider name, <code>""</code> for the default provider, <code>null</code> if none is chosen. */
	public String getProvider() { return get(PROVIDER); }
	public void setProvider(String provider) { set(PROVIDER, provider); }

	public AddSecretKeyKind getSecretKeyKind() { return get(SECRET_KEY_KIND); }
	public void setSecretKeyKind(AddSecretKeyKind kind) { set(SECRET_KEY_KIND, kind); }

	public AddKeyPairKind getKeyPairKind() { return get(KEY_PAIR_KIND); }
	public void setKeyPairKind(AddKeyPairKind kind) { set(KEY_PAIR_KIND, kind); }

	/** @return the key size in bits, or <code>null</code>. */
	public Integer getKeySize() { return get(KEY_SIZE); }
	public void setKeySize(Integer keySize) { set(KEY_SIZE, keySize); }

	public String getAlias() { return get(ALIAS); }
	public void setAlias(String alias) { set(ALIAS, alias); }

	public X500Principal getDistinguishedName() { return get(DISTINGUISHED_NAME); }
	public void setDistinguishedName(X500Principal name) { set(DISTINGUISHED_NAME, name); }

	public X500Principal getSuggestedDistinguishedName() { return get(SUGGESTED_DISTINGUISHED_NAME); }
	public void setSuggestedDistinguishedName(X500Principal name) { set(SUGGESTED_DISTINGUISHED_NAME, name); }

	/** @return the validity of a new certificate in days, or <code>null</code>. */
	public Integer getValidity() { return get(VALIDITY); }
	public void setValidity(Integer days) { set(VALIDITY, days); }

	public KeyStoreCertInfo getCertInfo() { return get(CERT_INFO); }
	public void setCertInfo(KeyStoreCertInfo certInfo) { set(CERT_INFO, certInfo); }

	public AddCertificateMode getAddCertificateMode() { return get(ADD_CERTIFICATE_MODE); }
	public void setAddCertificateMode(AddCertificateMode mode) { set(ADD_CERTIFICATE_MODE, mode); }

	public void setConfirmation(Boolean confirmation) { set(CONFIRMATION, confirmation); }

	public PKCS10CertificateRequest getCertificateRequest() { return get(CERTIFICATE_REQUEST); }
	public void setCertificateRequest(PKCS10CertificateRequest request) { set(CERTIFICATE_REQUEST, request); }

	public CertificateProfile getCertificateProfile() { return get(CERTIFICATE_PROFILE); }
	public void setCertificateProfile(CertificateProfile profile) { set(CERTIFICATE_PROFILE, profile); }

	/** @return whether an alternative name is wanted; <code>false</code> while not set. */
	public boolean isDesireAlternativeName() { return Boolean.TRUE.equals(get(DESIRE_ALTERNATIVE_NAME)); }
	public void setDesireAlternativeName(Boolean desire) { set(DESIRE_ALTERNATIVE_NAME, desire); }

	public AlternativeName getAlternativeName() { return get(ALTERNATIVE_NAME); }
	public void setAlternativeName(AlternativeName name) { set(ALTERNATIVE_NAME, name); }

	public AlternativeName getSuggestedAlternativeName() { return get(SUGGESTED_ALTERNATIVE_NAME); }
	public void setSuggestedAlternativeName(AlternativeName name) { set(SUGGESTED_ALTERNATIVE_NAME, name); }

	public boolean isAlternativeNameCritical() { return Boolean.TRUE.equals(get(ALTERNATIVE_NAME_CRITICAL)); }
	public void setAlternativeNameCritical(boolean critical) { set(ALTERNATIVE_NAME_CRITICAL, Boolean.valueOf(critical)); }

	/** @return the challenge password of a certificate request, or <code>null</code>. */
	public Password getPassword() { return get(PASSWORD); }
	public void setPassword(Password password) { set(PASSWORD, password); }

	public void setExported(Boolean exported) { set(EXPORTED, exported); }

	/** @return the key with its certificate chain read for import, or <code>null</code>. */
	public KeyStore.PrivateKeyEntry getImportedKey() { return get(IMPORTED_KEY); }
	public void setImportedKey(KeyStore.PrivateKeyEntry key) { set(IMPORTED_KEY, key); }

	public KeyStoreCertInfo getIssuedCertificate() { return get(ISSUED_CERTIFICATE); }
	public void setIssuedCertificate(KeyStoreCertInfo certInfo) { set(ISSUED_CERTIFICATE, certInfo); }

	public void setPEM(String pem) { set(PEM, pem); }
}
