// Stand-in for JOP's WCET tool UPPAAL model library (com.jopdesign.wcet.uppaal.model), which no
// package registry serves. Thrown when an NTASystem cannot be written as UPPAAL XML.
package com.jopdesign.wcet.uppaal.model;

public class XmlSerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlSerializationException(String message) {
		super(message);
	}

	public XmlSerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
