package net.brirodor.security;

import java.security.Key;
import java.security.PrivateKey;

/**
 * The key of an unlocked key store entry.
 */
public class KeyStoreKeyInfo {
	private final Key mKey;

	/**
	 * @param pKey the private or secret key.
	 */
	public KeyStoreKeyInfo(Key pKey) {
		mKey = pKey;
	}

	/**
	 * @return the key.
	 */
	public Key getKey() {
		return mKey;
	}

	/**
	 * @return the key as private key, or <code>null</code> if it is a secret key.
	 */
	public PrivateKey getPrivateKey() {
		return (mKey instanceof PrivateKey) ? (PrivateKey) mKey : null;
	}
}
