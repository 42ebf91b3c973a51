package net.brirodor.util;

import java.io.IOException;

/**
 * An {@link IOException} that carries another exception as its cause.
 */
public class NestedIOException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param pMessage the message.
	 * @param pCause the cause.
	 */
	public NestedIOException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
