// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// An edge of an automaton (it adds itself to it) with guard, synchronisation and update labels.
package uppaal;

import uppaal.labels.Synchronization;
import uppaal.labels.Update;

public class Transition {

	Location source;
	Location target;
	String guard;
	Synchronization sync;
	Update update;

	public Transition(Automaton automaton, Location source, Location target) {
		this.source = source;
		this.target = target;
		automaton.transitions.add(this);
	}

	public void setGuard(String guard) {
		this.guard = guard;
	}

	public void setSync(Synchronization sync) {
		this.sync = sync;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}
}
