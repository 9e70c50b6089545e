/*
 * Stand-in for AT&T's Grappa graph library (no registry serves it): a name/value attribute of a
 * graph, node or edge, written into the DOT output.
 */
package att.grappa;

public class Attribute {

	final String name;
	private final String value;

	/**
	 * The type tells which kind of element the attribute belongs to; the DOT output only needs the
	 * name and the value.
	 */
	public Attribute(int type, String name, String value) {
		this.name = name;
		this.value = value;
	}

	String toDot() {
		return name + "=\"" + escape(value) + "\"";
	}

	/**
	 * Quotes and backslashes are escaped, and each carriage return or newline becomes DOT's line
	 * break.
	 */
	static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\n").replace("\n", "\\n");
	}
}
