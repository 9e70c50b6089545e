/*
 * Stand-in for JOP's libgraph (no registry serves it): the checked exception of graph compilation,
 * declared by MethodCode.compileGraph and its callers; the stand-in's compilation does not fail,
 * so nothing throws it.
 */
package com.jopdesign.libgraph.cfg;

public class GraphException extends Exception {
}
