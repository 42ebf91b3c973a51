/*
 * Lists the public-key pair algorithms offered for a new entry.
 */
package net.brirodor.plugins.filehandler.jcetool;

public enum AddKeyPairKind
{
	RSA,
	DSA,
	EC,
	DH;

	private static final long serialVersionUID = -3098725094524407355L;
}
