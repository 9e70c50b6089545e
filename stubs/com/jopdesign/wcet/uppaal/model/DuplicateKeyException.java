// Stand-in for JOP's WCET tool UPPAAL model library (com.jopdesign.wcet.uppaal.model), which no
// package registry serves. Thrown when a template name is added to an NTASystem twice.
package com.jopdesign.wcet.uppaal.model;

public class DuplicateKeyException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateKeyException(String message) {
		super(message);
	}
}
