/*
 * Stand-in for Avrora's cck utility library (no registry serves it): a named option; Str holds a
 * string value.
 */
package cck.util;

public abstract class Option {

	final String name;

	Option(String name) {
		this.name = name;
	}

	public static class Str extends Option {

		String value;

		Str(String name, String value) {
			super(name);
			this.value = value;
		}

		public String get() {
			return value;
		}
	}
}
