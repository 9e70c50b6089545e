/*
 * Stand-in for AT&T's Grappa graph library (no registry serves it): a directed edge, which belongs
 * to the graph it is made in.
 */
package att.grappa;

public class Edge extends Element {

	private final Node tail;
	private final Node head;

	public Edge(Graph graph, Node tail, Node head) {
		this.tail = tail;
		this.head = head;
		graph.addEdge(this);
	}

	String toDot() {
		String attributes = attributesToDot();
		return tail.getDotName() + " -> " + head.getDotName() + (attributes.isEmpty() ? "" : " [" + attributes + "]");
	}
}
