package com.rendalor.modelgenerator.uppaalmodelgeneratorircfg;

/**
 * Turns fully qualified method names into UPPAAL identifiers.
 */
public class FQNameHelper {

	/**
	 * Replaces every character that UPPAAL does not allow in a name by '_', one for one, e.g.
	 * "a.B#c(I)V" gives "a_B_c_I_V".
	 */
	public static String getUppaalFriendlyName(String fqName) {
		StringBuilder name = new StringBuilder(fqName.length());
		for (char c : fqName.toCharArray()) {
			boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
			name.append(allowed ? c : '_');
		}
		return name.toString();
	}
}
