// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// The assignment label of a transition, e.g. "x = 0".
package uppaal.labels;

public class Update {

	private String expression;

	public Update(String expression) {
		this.expression = expression;
	}

	@Override
	public String toString() {
		return expression;
	}
}
