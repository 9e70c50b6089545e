package com.rendalor.uppaallayouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.JDOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Places the locations of a UPPAAL model, template by template, where Graphviz dot puts the nodes
 * of the template's locations and transitions.
 */
public class UppaalLayouter {

	/* dot answers in inches; UPPAAL positions are in pixels */
	private static final int PIXELS_PER_INCH = 100;

	private final Document document;

	public UppaalLayouter(Document document) {
		this.document = document;
	}

	/**
	 * Returns a new document with the same model, in which every location has x and y and its
	 * name label stands beside it. Needs dot on the PATH.
	 */
	public Document getLayoutedXmlW3Document() throws IOException, JDOMException, InterruptedException {
		Document model;
		try {
			model = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		// A deep copy into a fresh document, so the layout never changes the caller's document.
		model.appendChild(model.importNode(document.getDocumentElement(), true));
		// Only templates that are direct children of the root are laid out.
		for (Element template : children(model.getDocumentElement(), "template")) {
			layoutTemplate(template);
		}
		return model;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && child.getNodeName().equals(name)) {
				children.add((Element) child);
			}
		}
		return children;
	}

	private void layoutTemplate(Element template) throws IOException, InterruptedException {
		List<Element> locations = children(template, "location");
		HashMap<String, Element> locationsByNode = new HashMap<String, Element>();
		HashMap<String, String> nodesById = new HashMap<String, String>();
		StringBuilder dot = new StringBuilder("digraph template {\n");
		for (Element location : locations) {
			// The names n0, n1, ... are generated so that location ids never need quoting in DOT
			// and contain no space that would shift the split fields below.
			String node = "n" + locationsByNode.size();
			locationsByNode.put(node, location);
			// A repeated id maps to the last location that has it.
			nodesById.put(location.getAttribute("id"), node);
			dot.append(node).append(";\n");
		}
		for (Element transition : children(template, "transition")) {
			// Every transition needs source and target children, or get(0) throws.
			String source = nodesById.get(children(transition, "source").get(0).getAttribute("ref"));
			String target = nodesById.get(children(transition, "target").get(0).getAttribute("ref"));
			// A transition that refers to an unknown location is left out of the graph, not
			// reported.
			if (source != null && target != null) {
				dot.append(source).append(" -> ").append(target).append(";\n");
			}
		}
		dot.append("}\n");

		for (String line : runDot(dot.toString())) {
			// Node lines of dot's plain format read "node <name> <x> <y> <width> <height> ..."
			String[] fields = line.split(" ");
			// Graph, edge and stop lines, and any warnings merged from stderr, are skipped here.
			if (fields.length > 3 && fields[0].equals("node") && locationsByNode.containsKey(fields[1])) {
				// For example, 1.25 inches gives 125 pixels.
				int x = Math.round(Float.parseFloat(fields[2]) * PIXELS_PER_INCH);
				// dot's y axis points up, UPPAAL's down
				int y = -Math.round(Float.parseFloat(fields[3]) * PIXELS_PER_INCH);
				Element location = locationsByNode.get(fields[1]);
				location.setAttribute("x", Integer.toString(x));
				location.setAttribute("y", Integer.toString(y));
				for (Element name : children(location, "name")) {
					// The name label sits 10 px to the right of and 25 px above its location.
					name.setAttribute("x", Integer.toString(x + 10));
					name.setAttribute("y", Integer.toString(y - 25));
				}
			}
		}
	}

	private String[] runDot(String graph) throws IOException, InterruptedException {
		// Merging stderr puts dot's error text into the failure message and keeps an unread stderr
		// pipe from blocking dot.
		Process dot = new ProcessBuilder("dot", "-Tplain").redirectErrorStream(true).start();
		Writer in = new OutputStreamWriter(dot.getOutputStream(), "UTF-8");
		in.write(graph);
		// Closing stdin ends dot's input; only then does it write the layout.
		in.close();
		StringBuilder output = new StringBuilder();
		BufferedReader out = new BufferedReader(new InputStreamReader(dot.getInputStream(), "UTF-8"));
		for (String line = out.readLine(); line != null; line = out.readLine()) {
			output.append(line).append('\n');
		}
		out.close();
		// Waits only after the output is drained, so dot cannot stall on a full pipe.
		if (dot.waitFor() != 0) {
			throw new IOException("dot failed: " + output);
		}
		return output.toString().split("\n");
	}
}
