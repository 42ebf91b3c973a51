package net.brirodor.util;

import java.util.Arrays;

/**
 * A password held as characters, so that it can be wiped after use. Two passwords are equal when
 * their characters are.
 */
public final class Password {
	/**
	 * The characters; overwritten by {@link #wipe()}.
	 */
	private final char[] password;

	/**
	 * @param pPassword the characters; the array is taken over, not copied.
	 */
	public Password(char[] pPassword) {
		password = (pPassword != null) ? pPassword : new char[0];
	}

	/**
	 * @return the characters (the held array itself).
	 */
	public char[] getPassword() {
		return password;
	}

	/**
	 * @return whether the password has no characters.
	 */
	public boolean isEmpty() {
		return password.length == 0;
	}

	/**
	 * Overwrites the characters.
	 */
	public void wipe() {
		Arrays.fill(password, '\0');
	}

	@Override
	public boolean equals(Object pOther) {
		return (pOther instanceof Password) && Arrays.equals(password, ((Password)pOther).password);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(password);
	}
}
