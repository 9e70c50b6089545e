/*
 * Stand-in for JOP's libgraph (no registry serves it): thrown when a class is not found on the
 * class path.
 */
package com.jopdesign.libgraph.struct;

public class TypeException extends Exception {

	public TypeException(String message) {
		super(message);
	}
}
