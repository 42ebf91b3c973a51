package net.brirodor.security;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import net.brirodor.util.Password;

/**
 * One entry of a loaded key store: a trusted certificate, a private key with its certificate
 * chain, or a secret key. A key entry holds its key once it has been unlocked with its password;
 * the entry keeps a copy of that password to store the key again (new alias, password or chain).
 */
public class KeyStoreEntryInfo {
	private final KeyStore mKeyStore;
	private String mAlias;
	private final int mnPosition;
	private KeyStoreKeyInfo mKeyInfo;
	/** Copy of the password the key was unlocked or last stored with. */
	private char[] mKeyPassword;
	/** Whether that password is the key store password. */
	private boolean mbStorePassword;

	/**
	 * @param pKeyStore the loaded key store.
	 * @param pAlias the alias of the entry.
	 * @param pnPosition the 0-based position of the entry in the key store.
	 */
	public KeyStoreEntryInfo(KeyStore pKeyStore, String pAlias, int pnPosition) {
		mKeyStore = pKeyStore;
		mAlias = pAlias;
		mnPosition = pnPosition;
	}

	/**
	 * @return the alias.
	 */
	public String getAlias() {
		return mAlias;
	}

	/**
	 * @return the key store holding the entry.
	 */
	public KeyStore getKeyStore() {
		return mKeyStore;
	}

	/**
	 * @return the 0-based position in the key store.
	 */
	public int getPositionInKeyStore() {
		return mnPosition;
	}

	/**
	 * @return whether the entry holds a private or secret key.
	 * @exception KeyStoreException if the key store is not loaded.
	 */
	public boolean isKeyEntry() throws KeyStoreException {
		return mKeyStore.isKeyEntry(mAlias);
	}

	/**
	 * @return whether the entry holds a private key with a certificate chain.
	 * @exception KeyStoreException if the key store is not loaded.
	 */
	public boolean isPrivateKeyEntry() throws KeyStoreException {
		return mKeyStore.entryInstanceOf(mAlias, KeyStore.PrivateKeyEntry.class);
	}

	/**
	 * @return whether the entry holds a secret key.
	 * @exception KeyStoreException if the key store is not loaded.
	 */
	public boolean isSecretKeyEntry() throws KeyStoreException {
		return mKeyStore.entryInstanceOf(mAlias, KeyStore.SecretKeyEntry.class);
	}

	/**
	 * @return whether the entry holds a trusted certificate.
	 * @exception KeyStoreException if the key store is not loaded.
	 */
	public boolean isTrustedCertificateEntry() throws KeyStoreException {
		return mKeyStore.isCertificateEntry(mAlias);
	}

	/**
	 * @return whether the key has been unlocked.
	 */
	public boolean isKeyInfoUnlocked() {
		return mKeyInfo != null;
	}

	/**
	 * @return the key, or <code>null</code> while it is locked.
	 */
	public KeyStoreKeyInfo getUnlockedKeyInfo() {
		return mKeyInfo;
	}

	/**
	 * Unlocks the key with the given password and keeps it.
	 * @param pPassword the key password (<code>null</code> for none).
	 * @param pbStorePassword whether the password is the key store password.
	 * @return the key, or <code>null</code> if the entry holds no key.
	 * @exception KeyStoreException if the key store is not loaded.
	 * @exception NoSuchAlgorithmException if the key's algorithm is unknown.
	 * @exception UnrecoverableKeyException if the password is wrong.
	 */
	public KeyStoreKeyInfo getKeyInfo(Password pPassword, boolean pbStorePassword)
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		final char[] password = (pPassword != null) ? pPassword.getPassword().clone() : null;
		final Key key = mKeyStore.getKey(mAlias, password);
		if (key != null) {
			mKeyInfo = new KeyStoreKeyInfo(key);
			setKeyPassword(password, pbStorePassword);
		}
		return mKeyInfo;
	}

	/**
	 * @return the certificate of a trusted entry, the first certificate of a key entry's chain, or
	 * <code>null</code> for a secret key.
	 * @exception KeyStoreException if the key store is not loaded.
	 */
	public KeyStoreCertInfo getCertInfo() throws KeyStoreException {
		final Certificate cert = mKeyStore.getCertificate(mAlias);
		return (cert != null) ? new KeyStoreCertInfo(cert) : null;
	}

	/**
	 * @return the certificate chain of a private key entry, or <code>null</code> for other entries.
	 * @exception KeyStoreException if the key store is not loaded.
	 */
	public KeyStoreCertInfo[] getChainInfo() throws KeyStoreException {
		final Certificate[] chain = mKeyStore.getCertificateChain(mAlias);
		if (chain == null) {
			return null;
		}
		final KeyStoreCertInfo[] result = new KeyStoreCertInfo[chain.length];
		for (int i = 0; i < chain.length; i++) {
			result[i] = new KeyStoreCertInfo(chain[i]);
		}
		return result;
	}

	/**
	 * Stores the unlocked key again with a new certificate chain.
	 * @param pChain the new chain, the key's own certificate first.
	 * @exception KeyStoreException if the key is locked or cannot be stored.
	 */
	public void changeKeyCertificateTo(Certificate[] pChain) throws KeyStoreException {
		mKeyStore.setKeyEntry(mAlias, unlockedKey(), mKeyPassword, pChain);
	}

	/**
	 * Moves the entry to a new alias. A key entry must be unlocked.
	 * @param pAlias the new alias.
	 * @exception KeyStoreException if the entry cannot be stored under the new alias; the entry
	 * then stays under its old alias.
	 */
	public void changeAliasTo(String pAlias) throws KeyStoreException {
		if (pAlias.equals(mAlias)) {
			return;
		}
		final boolean keyEntry = isKeyEntry();
		final Key key = keyEntry ? unlockedKey() : null;
		final Certificate cert = mKeyStore.getCertificate(mAlias);
		final Certificate[] chain = mKeyStore.getCertificateChain(mAlias);
		// removed first, since some store types ignore the case of aliases
		mKeyStore.deleteEntry(mAlias);
		try {
			store(pAlias, keyEntry, key, cert, chain);
		}
		catch (KeyStoreException kx) {
			store(mAlias, keyEntry, key, cert, chain);
			throw kx;
		}
		mAlias = pAlias;
	}

	/**
	 * Stores the unlocked key again with a new password.
	 * @param pPassword the new key password.
	 * @param pbStorePassword whether it is the key store password.
	 * @exception KeyStoreException if the key is locked or cannot be stored.
	 */
	public void changeKeyPasswordTo(Password pPassword, boolean pbStorePassword) throws KeyStoreException {
		final char[] password = pPassword.getPassword().clone();
		mKeyStore.setKeyEntry(mAlias, unlockedKey(), password, mKeyStore.getCertificateChain(mAlias));
		setKeyPassword(password, pbStorePassword);
	}

	private void store(String pAlias, boolean pbKey, Key pKey, Certificate pCert, Certificate[] pChain)
			throws KeyStoreException {
		if (pbKey) {
			mKeyStore.setKeyEntry(pAlias, pKey, mKeyPassword, pChain);
		}
		else {
			mKeyStore.setCertificateEntry(pAlias, pCert);
		}
	}

	private Key unlockedKey() throws KeyStoreException {
		if (mKeyInfo == null) {
			throw new KeyStoreException("key of entry '" + mAlias + "' is locked");
		}
		return mKeyInfo.getKey();
	}

	private void setKeyPassword(char[] pPassword, boolean pbStorePassword) {
		if (mKeyPassword != null) {
			java.util.Arrays.fill(mKeyPassword, ' ');
		}
		mKeyPassword = pPassword;
		mbStorePassword = pbStorePassword;
	}

	@Override
	public String toString() {
		return mAlias + " #" + mnPosition + (isKeyInfoUnlocked() ? (mbStorePassword ? " (unlocked with store password)" : " (unlocked)") : "");
	}
}
