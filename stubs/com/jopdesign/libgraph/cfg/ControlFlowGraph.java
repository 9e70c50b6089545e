/*
 * Stand-in for JOP's libgraph (no registry serves it): the control flow graph of one method, its
 * basic blocks in bytecode order.
 */
package com.jopdesign.libgraph.cfg;

import com.jopdesign.libgraph.cfg.block.BasicBlock;
import com.jopdesign.libgraph.struct.MethodInfo;
import com.jopdesign.libgraph.struct.type.MethodSignature;

import java.util.ArrayList;
import java.util.List;

public class ControlFlowGraph {

	private final MethodSignature signature;
	private final List<BasicBlock> blocks = new ArrayList<BasicBlock>();

	/**
	 * @param methodInfo the method of the graph; null gives an empty graph with no signature
	 */
	public ControlFlowGraph(MethodInfo methodInfo) {
		signature = methodInfo == null ? null : methodInfo.getMethodSignature();
	}

	/**
	 * Appends a block; blocks are added in index order.
	 */
	public void addBlock(BasicBlock block) {
		blocks.add(block);
	}

	/**
	 * @return the BasicBlocks, index i at position i (raw, as JOP's callers cast it)
	 */
	@SuppressWarnings("rawtypes")
	public List getBlocks() {
		return blocks;
	}

	public int getBlockCount() {
		return blocks.size();
	}

	/**
	 * @return the method's signature, written "name(desc)" by toString()
	 */
	public MethodSignature getSignature() {
		return signature;
	}
}
