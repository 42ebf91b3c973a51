package net.brirodor.util;

import java.util.logging.Level;

/**
 * A small logging facade over <code>java.util.logging</code>, one instance per class.
 */
public final class Logger {
	/**
	 * The logger that does the work.
	 */
	private final java.util.logging.Logger logger;

	/**
	 * Constructs the facade.
	 * @param pLogger the logger that does the work.
	 */
	private Logger(java.util.logging.Logger pLogger) {
		logger = pLogger;
	}

	/**
	 * Returns the logger of the given class.
	 * @param pClass the class that logs.
	 * @return the logger.
	 */
	public static Logger getLogger(Class<?> pClass) {
		return new Logger(java.util.logging.Logger.getLogger(pClass.getName()));
	}

	/**
	 * @return whether debug messages are logged.
	 */
	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	/**
	 * @return whether info messages are logged.
	 */
	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	/**
	 * Logs a debug message.
	 * @param pMessage the message.
	 */
	public void debug(String pMessage) {
		logger.log(Level.FINE, pMessage);
	}

	/**
	 * Logs a debug message with its cause.
	 * @param pMessage the message.
	 * @param pCause the cause.
	 */
	public void debug(String pMessage, Throwable pCause) {
		logger.log(Level.FINE, pMessage, pCause);
	}

	/**
	 * Logs an info message.
	 * @param pMessage the message.
	 */
	public void info(String pMessage) {
		logger.log(Level.INFO, pMessage);
	}

	/**
	 * Logs an info message with its cause.
	 * @param pMessage the message.
	 * @param pCause the cause.
	 */
	public void info(String pMessage, Throwable pCause) {
		logger.log(Level.INFO, pMessage, pCause);
	}

	/**
	 * Logs a warning.
	 * @param pMessage the message.
	 */
	public void warn(String pMessage) {
		logger.log(Level.WARNING, pMessage);
	}

	/**
	 * Logs a warning with its cause.
	 * @param pMessage the message.
	 * @param pCause the cause.
	 */
	public void warn(String pMessage, Throwable pCause) {
		logger.log(Level.WARNING, pMessage, pCause);
	}

	/**
	 * Logs an error.
	 * @param pMessage the message.
	 */
	public void error(String pMessage) {
		logger.log(Level.SEVERE, pMessage);
	}

	/**
	 * Logs an error with its cause.
	 * @param pMessage the message.
	 * @param pCause the cause.
	 */
	public void error(String pMessage, Throwable pCause) {
		logger.log(Level.SEVERE, pMessage, pCause);
	}
}
