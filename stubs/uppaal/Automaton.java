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
	 * angle 2*pi*i/n on a circle of radius 60*n; an edge that has an edge back between the same two
	 * locations bends through a nail beside the middle, so the two do not overlap.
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
				setPosition(addText(locationElement, "label", location.invariant.toString(), "invariant"),
						xy[0] - 20, xy[1] + 15);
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
			int[] from = positions.get(transition.source);
			int[] to = positions.get(transition.target);
			int x = (from[0] + to[0]) / 2;
			int y = (from[1] + to[1]) / 2;
			boolean bend = false;
			for (Transition other : transitions)
				bend |= other.source == transition.target && other.target == transition.source
						&& transition.source != transition.target;
			if (bend) {
				double length = Math.hypot(to[0] - from[0], to[1] - from[1]);
				x += (int) Math.round(40 * (to[1] - from[1]) / length);
				y -= (int) Math.round(40 * (to[0] - from[0]) / length);
			}

			Element transitionElement = doc.createElement("transition");
			Element source = doc.createElement("source");
			source.setAttribute("ref", ids.get(transition.source));
			transitionElement.appendChild(source);
			Element target = doc.createElement("target");
			target.setAttribute("ref", ids.get(transition.target));
			transitionElement.appendChild(target);
			String[] kinds = { "guard", "synchronisation", "assignment" };
			Object[] labels = { transition.guard, transition.sync, transition.update };
			int labelY = y;
			for (int i = 0; i < kinds.length; i++) {
				if (labels[i] != null) {
					setPosition(addText(transitionElement, "label", labels[i].toString(), kinds[i]), x + 5, labelY);
					labelY += 15;
				}
			}
			if (bend) {
				Element nail = doc.createElement("nail");
				setPosition(nail, x, y);
				transitionElement.appendChild(nail);
			}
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
