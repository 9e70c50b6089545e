/*
 * Stand-in for JOP's libgraph (no registry serves it): a method invocation instruction, with the
 * method it resolved to.
 */
package com.jopdesign.libgraph.cfg.statements.common;

import com.jopdesign.libgraph.cfg.statements.stack.StackStatement;
import com.jopdesign.libgraph.struct.MethodInfo;

public class InvokeStmt extends StackStatement {

	private final MethodInfo methodInfo;

	public InvokeStmt(int opcode, int lineNumber, MethodInfo methodInfo) {
		super(opcode, lineNumber);
		this.methodInfo = methodInfo;
	}

	/**
	 * @return the invoked method as declared in the referenced class, a superclass or an
	 *         interface of it; null when no class on the class path declares it (JDK methods)
	 */
	public MethodInfo getMethodInfo() {
		return methodInfo;
	}
}
