/*
 * Lists the secret-key algorithms offered by the key kind selection step.
 */
package net.brirodor.plugins.filehandler.jcetool;

public enum AddSecretKeyKind
{
	AES,
	BLOWFISH,
	DES,
	TRIPLE_DES,
	HMAC_SHA_256,
	RC2,
	RC4;

	private static final long serialVersionUID = -8842958737945198080L;
}
