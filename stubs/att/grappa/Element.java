/*
 * Stand-in for AT&T's Grappa graph library (no registry serves it): what graphs, nodes and edges
 * share, their attributes.
 */
package att.grappa;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Element {

	private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

	/**
	 * An attribute of the same name replaces the earlier one.
	 */
	public void setAttribute(Attribute attribute) {
		attributes.put(attribute.name, attribute);
	}

	String attributesToDot() {
		StringBuilder dot = new StringBuilder();
		for (Attribute attribute : attributes.values()) {
			dot.append(dot.length() == 0 ? "" : ", ").append(attribute.toDot());
		}
		return dot.toString();
	}
}
