// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// A UPPAAL template: name, local declaration, locations, initial location and transitions;
// written as a <template> element with its locations placed apart on a circle.
package uppaal;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Automaton {

	private String name;
	private Declaration declaration;
	private Location init;
	List<Location> locations = new ArrayList<Location>();
	List<Transition> transitions = new ArrayList<Transition>();

	public Automaton(String name) {
		this.name = name;
	}

	public void setDeclaration(Declaration declaration) {
		this.declaration = declaration;
	}

	public void setInit(Location init) {
		this.init = init;
	}

	/**
	 * Location ids are the automaton name, made XML-id-safe, plus "_id" and the location's index,
	 * so they stay unique when several files are merged into one model. Location i of n sits at
	 * angle 2*pi*i/n on a circle of radius 60*n, its name beside it.
	 */
	Element toXML(Document doc) {
		String idPrefix = name.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (!idPrefix.matches("[A-Za-z_].*"))
			idPrefix = "_" + idPrefix;
		IdentityHashMap<Location, String> ids = new IdentityHashMap<Location, String>();
		IdentityHashMap<Location, int[]> positions = new IdentityHashMap<Location, int[]>();
		int radius = 60 * locations.size();
		for (int i = 0; i < locations.size(); i++) {
			double angle = 2 * Math.PI * i / locations.size() - Math.PI / 2;
			ids.put(locations.get(i), idPrefix + "_id" + i);
			positions.put(locations.get(i), new int[] {
					(int) Math.round(radius + radius * Math.cos(angle)),
					(int) Math.round(radius + radius * Math.sin(angle)) });
		}

		Element template = doc.createElement("template");
		addText(template, "name", name, null);
		if (declaration != null)
			addText(template, "declaration", declaration.text, null);

		for (Location location : locations) {
			int[] xy = positions.get(location);
			Element locationElement = doc.createElement("location");
			locationElement.setAttribute("id", ids.get(location));
			setPosition(locationElement, xy[0], xy[1]);
			if (!location.name.isEmpty())
				setPosition(addText(locationElement, "name", location.name, null), xy[0] - 20, xy[1] - 35);
			if (location.invariant != null)
				addText(locationElement, "label", location.invariant.toString(), "invariant");
			if (location.type == Location.LocationType.COMMITTED)
				locationElement.appendChild(doc.createElement("committed"));
			template.appendChild(locationElement);
		}

		if (init != null) {
			Element initElement = doc.createElement("init");
			initElement.setAttribute("ref", ids.get(init));
			template.appendChild(initElement);
		}

		for (Transition transition : transitions) {
			Element transitionElement = doc.createElement("transition");
			Element source = doc.createElement("source");
			source.setAttribute("ref", ids.get(transition.source));
			transitionElement.appendChild(source);
			Element target = doc.createElement("target");
			target.setAttribute("ref", ids.get(transition.target));
			transitionElement.appendChild(target);
			if (transition.guard != null)
				addText(transitionElement, "label", transition.guard, "guard");
			if (transition.sync != null)
				addText(transitionElement, "label", transition.sync.toString(), "synchronisation");
			if (transition.update != null)
				addText(transitionElement, "label", transition.update.toString(), "assignment");
			template.appendChild(transitionElement);
		}
		return template;
	}

	private static Element addText(Element parent, String tag, String text, String kind) {
		Element element = parent.getOwnerDocument().createElement(tag);
		if (kind != null)
			element.setAttribute("kind", kind);
		element.setTextContent(text);
		parent.appendChild(element);
		return element;
	}

	private static Element setPosition(Element element, int x, int y) {
		element.setAttribute("x", "" + x);
		element.setAttribute("y", "" + y);
		return element;
	}
}
