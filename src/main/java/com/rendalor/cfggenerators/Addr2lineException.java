package com.rendalor.cfggenerators;

/**
 * Thrown when avr-addr2line cannot be run or cannot provide the requested information.
 */
public class Addr2lineException extends Exception{

	/**
	 * Carries no message or cause.
	 */
	public Addr2lineException() {
	}

	/**
	 * @param message
	 */
	public Addr2lineException(String message) {

		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public Addr2lineException(String message, Throwable cause) {

		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public Addr2lineException(Throwable cause) {

		super(cause);
	}
}
