/*
 * Stand-in for JOP's libgraph (no registry serves it): a statement of a basic block's code.
 */
package com.jopdesign.libgraph.cfg.statements;

public interface Statement {
}
