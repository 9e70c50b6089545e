/*
 * Stand-in for Avrora's cck utility library (no registry serves it): a named option; Str holds a
 * string value.
 */
package cck.util;

public abstract class Option {

	final String name;
	final String description;

	Option(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public static class Str extends Option {

		String value;

		Str(String name, String value, String description) {
			super(name, description);
			this.value = value;
		}

		public String get() {
			return value;
		}
	}
}
