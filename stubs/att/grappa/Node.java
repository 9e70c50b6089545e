/*
 * Stand-in for AT&T's Grappa graph library (no registry serves it): a node, which belongs to the
 * graph it is made in.
 */
package att.grappa;

public class Node extends Element {

	private final String name;

	public Node(Graph graph, String name) {
		this.name = name;
		graph.addNode(this);
	}

	String getDotName() {
		return "\"" + Attribute.escape(name) + "\"";
	}
}
