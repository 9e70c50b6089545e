/*
 * Stand-in for JOP's libgraph (no registry serves it): a method's name and descriptor, written as
 * "name(desc)", the key of a method within its class.
 */
package com.jopdesign.libgraph.struct.type;

public class MethodSignature {

	private final String name;
	private final String descriptor;

	public MethodSignature(String name, String descriptor) {
		this.name = name;
		this.descriptor = descriptor;
	}

	/**
	 * @param name the method name, e.g. "addOne"
	 * @param descriptor the JVM descriptor, e.g. "(I)I"
	 * @return "addOne(I)I"
	 */
	public static String createFullName(String name, String descriptor) {
		return name + descriptor;
	}

	@Override
	public String toString() {
		return createFullName(name, descriptor);
	}
}
