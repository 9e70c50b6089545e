/*
 * Stand-in for JOP's libgraph (no registry serves it): one bytecode instruction of a basic block,
 * with its opcode and the source line the LineNumberTable gives for it.
 */
package com.jopdesign.libgraph.cfg.statements.stack;

import com.jopdesign.libgraph.cfg.statements.Statement;

public class StackStatement implements Statement {

	private final int opcode;
	private final int lineNumber;

	public StackStatement(int opcode, int lineNumber) {
		this.opcode = opcode;
		this.lineNumber = lineNumber;
	}

	/**
	 * @return the JVM opcode, 0..255
	 */
	public int getOpcode() {
		return opcode;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
