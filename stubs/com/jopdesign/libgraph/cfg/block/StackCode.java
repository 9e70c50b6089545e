/*
 * Stand-in for JOP's libgraph (no registry serves it): the statements of one basic block, one
 * StackStatement per bytecode instruction in bytecode order.
 */
package com.jopdesign.libgraph.cfg.block;

import com.jopdesign.libgraph.cfg.statements.stack.StackStatement;

import java.util.ArrayList;
import java.util.List;

public class StackCode {

	private final List<StackStatement> statements = new ArrayList<StackStatement>();

	public void addStatement(StackStatement statement) {
		statements.add(statement);
	}

	public int size() {
		return statements.size();
	}

	public StackStatement getStackStatement(int i) {
		return statements.get(i);
	}

	/**
	 * @return the StackStatements (raw, as JOP's callers cast it)
	 */
	@SuppressWarnings("rawtypes")
	public List getStatements() {
		return statements;
	}
}
