// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// A piece of UPPAAL declaration text, global or local to an automaton.
package uppaal;

public class Declaration {

	String text;

	public Declaration(String text) {
		this.text = text;
	}
}
