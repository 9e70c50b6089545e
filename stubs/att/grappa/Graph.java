/*
 * Stand-in for AT&T's Grappa graph library (no registry serves it): a directed graph that prints
 * itself in Graphviz's DOT language.
 */
package att.grappa;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Graph extends Element {

	private final String name;
	private final List<Node> nodes = new ArrayList<Node>();
	private final List<Edge> edges = new ArrayList<Edge>();

	public Graph(String name) {
		this.name = name;
	}

	/**
	 * Keeps each node once, however often it is added.
	 */
	void addNode(Node node) {
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	/**
	 * Keeps each edge once; an edge is already added when it is made.
	 */
	public void addEdge(Edge edge) {
		if (!edges.contains(edge)) {
			edges.add(edge);
		}
	}

	/**
	 * Writes the graph as DOT; the stream is flushed, not closed.
	 */
	public void printGraph(OutputStream output) {
		PrintWriter out = new PrintWriter(output);
		out.println("digraph \"" + Attribute.escape(String.valueOf(name)) + "\" {");
		String graphAttributes = attributesToDot();
		if (!graphAttributes.isEmpty()) {
			out.println("\tgraph [" + graphAttributes + "];");
		}
		for (Node node : nodes) {
			String attributes = node.attributesToDot();
			out.println("\t" + node.getDotName() + (attributes.isEmpty() ? "" : " [" + attributes + "]") + ";");
		}
		for (Edge edge : edges) {
			out.println("\t" + edge.toDot() + ";");
		}
		out.println("}");
		out.flush();
	}
}
