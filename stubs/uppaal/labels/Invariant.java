// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// The invariant label of a location, e.g. "x <= 3".
package uppaal.labels;

public class Invariant {

	private String expression;

	public Invariant(String expression) {
		this.expression = expression;
	}

	@Override
	public String toString() {
		return expression;
	}
}
