/*
 * Stand-in for Avrora (no registry serves it): a program read from an AVR ELF, with its function
 * symbols and its control flow graph.
 */
package avrora.core;

public class Program {

	private final SourceMapping sourceMapping;
	private final ControlFlowGraph cfg;

	Program(SourceMapping sourceMapping, ControlFlowGraph cfg) {
		this.sourceMapping = sourceMapping;
		this.cfg = cfg;
	}

	public SourceMapping getSourceMapping() {
		return sourceMapping;
	}

	public ControlFlowGraph getCFG() {
		return cfg;
	}
}
