/*
 * Stand-in for JOP's libgraph (no registry serves it): the code of a method, from which its
 * control flow graph is compiled.
 */
package com.jopdesign.libgraph.struct;

import com.jopdesign.libgraph.cfg.ControlFlowGraph;
import com.jopdesign.libgraph.cfg.GraphException;

public abstract class MethodCode {

	protected ControlFlowGraph graph;

	/**
	 * Builds the control flow graph that getGraph returns.
	 */
	public abstract void compileGraph() throws GraphException;

	/**
	 * @return the compiled graph, or null before compileGraph
	 */
	public ControlFlowGraph getGraph() {
		return graph;
	}
}
