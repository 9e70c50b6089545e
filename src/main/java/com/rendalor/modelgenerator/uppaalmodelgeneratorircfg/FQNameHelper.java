package com.rendalor.modelgenerator.uppaalmodelgeneratorircfg;

/**
 * Turns fully qualified method names into UPPAAL identifiers.
 */
public class FQNameHelper {

	/**
	 * Replaces each run of characters outside [A-Za-z0-9], underscores included, by one '_' and
	 * leaves none at either end, e.g. "a.B#<init>()V" gives "a_B_init_V" and "process_jbc__pre__"
	 * gives "process_jbc_pre", so f("invoke_jvm_" + x) equals "invoke_jvm_" + f(x).
	 */
	public static String getUppaalFriendlyName(String fqName) {
		// The second replace strips only one '_' per end, which is enough because the first has
		// collapsed runs. For example, "()" gives "_" and then "".
		return fqName.replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_|_$", "");
	}
}
