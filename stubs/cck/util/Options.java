/*
 * Stand-in for Avrora's cck utility library (no registry serves it): a set of named string
 * options; process copies another set's values into this one.
 */
package cck.util;

import java.util.LinkedHashMap;

public class Options {

	private final LinkedHashMap<String, Option.Str> options = new LinkedHashMap<String, Option.Str>();

	/**
	 * The description is for a help text, which the stand-in does not print.
	 */
	public Option.Str newOption(String name, String defaultValue, String description) {
		Option.Str option = new Option.Str(name, defaultValue);
		options.put(name, option);
		return option;
	}

	public void process(Options other) {
		for (Option.Str option : other.options.values()) {
			Option.Str own = options.get(option.name);
			if (own == null) {
				newOption(option.name, option.value, null);
			} else {
				own.value = option.value;
			}
		}
	}
}
