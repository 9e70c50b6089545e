/*
 * Stand-in for Avrora's cck utility library (no registry serves it): a set of named string
 * options; process copies another set's values into this one.
 */
package cck.util;

import java.util.LinkedHashMap;

public class Options {

	private final LinkedHashMap<String, Option.Str> options = new LinkedHashMap<String, Option.Str>();

	public Option.Str newOption(String name, String defaultValue, String description) {
		Option.Str option = new Option.Str(name, defaultValue, description);
		options.put(name, option);
		return option;
	}

	public void process(Options other) {
		for (Option.Str option : other.options.values()) {
			Option.Str own = options.get(option.name);
			if (own == null) {
				newOption(option.name, option.value, option.description);
			} else {
				own.value = option.value;
			}
		}
	}
}
