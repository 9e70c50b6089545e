// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// A location of an automaton (it adds itself to it), with an optional invariant and type.
package uppaal;

import uppaal.labels.Invariant;

public class Location {

	public enum LocationType {
		COMMITTED
	}

	String name;
	Invariant invariant;
	LocationType type;

	public Location(Automaton automaton, String name) {
		this.name = name;
		automaton.locations.add(this);
	}

	public void setInvariant(Invariant invariant) {
		this.invariant = invariant;
	}

	public void setType(LocationType type) {
		this.type = type;
	}
}
