// Stand-in for JOP's WCET tool UPPAAL model library (com.jopdesign.wcet.uppaal.model), which no
// package registry serves. A UPPAAL template: name (also its id), parameters, local declarations,
// locations with an initial one, and transitions; written as a <template> element.
package com.jopdesign.wcet.uppaal.model;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Template {

	private String name;
	private List<String> parameters;
	private StringBuilder declaration = new StringBuilder();
	private List<Location> locations = new ArrayList<Location>();
	private Location initialLocation;
	private List<Transition> transitions = new ArrayList<Transition>();

	public Template(String name, List<String> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public String getId() {
		return name;
	}

	public void setInitialLocation(Location location) {
		initialLocation = location;
		addLocation(location);
	}

	public void addLocation(Location location) {
		if (!locations.contains(location))
			locations.add(location);
	}

	public void addTransition(Transition transition) {
		transitions.add(transition);
	}

	public List<Transition> getTransitions() {
		return transitions;
	}

	public void appendDeclaration(String text) {
		declaration.append(text);
		if (!text.endsWith("\n"))
			declaration.append("\n");
	}

	/**
	 * Location ids are the template name, made XML-id-safe, plus "_id" and the location's index,
	 * so they stay unique when templates of several files are merged into one model.
	 */
	Element toXML(Document doc) throws XmlSerializationException {
		if (initialLocation == null)
			throw new XmlSerializationException("Template " + name + " has no initial location");

		String idPrefix = name.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (!idPrefix.matches("[A-Za-z_].*"))
			idPrefix = "_" + idPrefix;
		IdentityHashMap<Location, String> ids = new IdentityHashMap<Location, String>();
		for (Location location : locations)
			ids.put(location, idPrefix + "_id" + ids.size());

		Element template = doc.createElement("template");
		addText(template, "name", name);
		String parameterText = "";
		for (String parameter : parameters)
			if (!parameter.isEmpty())
				parameterText += (parameterText.isEmpty() ? "" : ", ") + parameter;
		addText(template, "parameter", parameterText);
		addText(template, "declaration", declaration.toString());

		for (Location location : locations) {
			Element locationElement = doc.createElement("location");
			locationElement.setAttribute("id", ids.get(location));
			addText(locationElement, "name", location.name);
			addLabel(locationElement, "invariant", location.invariant);
			if (location.committed)
				locationElement.appendChild(doc.createElement("committed"));
			template.appendChild(locationElement);
		}

		Element init = doc.createElement("init");
		init.setAttribute("ref", ids.get(initialLocation));
		template.appendChild(init);

		for (Transition transition : transitions) {
			String sourceId = ids.get(transition.source);
			String targetId = ids.get(transition.getTarget());
			if (sourceId == null || targetId == null)
				throw new XmlSerializationException("A transition of template " + name
						+ " connects a location that was not added to it");
			Element transitionElement = doc.createElement("transition");
			Element source = doc.createElement("source");
			source.setAttribute("ref", sourceId);
			transitionElement.appendChild(source);
			Element target = doc.createElement("target");
			target.setAttribute("ref", targetId);
			transitionElement.appendChild(target);
			addLabel(transitionElement, "guard", transition.getAttrs().getGuard());
			addLabel(transitionElement, "synchronisation", transition.getAttrs().sync);
			addLabel(transitionElement, "assignment", transition.getAttrs().getUpdate());
			template.appendChild(transitionElement);
		}
		return template;
	}

	/** Appends <tag>text</tag> to parent and returns it, or does nothing for empty text. */
	private static Element addText(Element parent, String tag, String text) {
		if (text == null || text.isEmpty())
			return null;
		Element element = parent.getOwnerDocument().createElement(tag);
		element.setTextContent(text);
		parent.appendChild(element);
		return element;
	}

	private static void addLabel(Element parent, String kind, String text) {
		Element label = addText(parent, "label", text);
		if (label != null)
			label.setAttribute("kind", kind);
	}
}
