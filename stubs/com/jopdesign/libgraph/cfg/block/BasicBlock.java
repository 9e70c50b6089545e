/*
 * Stand-in for JOP's libgraph (no registry serves it): a basic block of a method's control flow
 * graph, with its code, its next-block (fall-through) edge and its branch target edges.
 */
package com.jopdesign.libgraph.cfg.block;

import java.util.ArrayList;
import java.util.List;

public class BasicBlock {

	/**
	 * An edge from a block to the block control passes to.
	 */
	public static class Edge {

		private final BasicBlock targetBlock;

		public Edge(BasicBlock targetBlock) {
			this.targetBlock = targetBlock;
		}

		public BasicBlock getTargetBlock() {
			return targetBlock;
		}
	}

	private final int blockIndex;
	private final StackCode stackCode = new StackCode();
	private Edge nextBlockEdge;
	private final List<Edge> targetEdges = new ArrayList<Edge>();

	/**
	 * @param blockIndex position of the block in bytecode order, 0..n-1
	 */
	public BasicBlock(int blockIndex) {
		this.blockIndex = blockIndex;
	}

	public int getBlockIndex() {
		return blockIndex;
	}

	public StackCode getStackCode() {
		return stackCode;
	}

	/**
	 * JOP's own code block is its quad code; the stand-in has only the stack code, whose
	 * statements (invokes included) serve both.
	 */
	public StackCode getCodeBlock() {
		return stackCode;
	}

	/**
	 * Sets the edge to the block control falls through to.
	 */
	public void setNextBlock(BasicBlock nextBlock) {
		nextBlockEdge = new Edge(nextBlock);
	}

	public boolean hasNextBlock() {
		return nextBlockEdge != null;
	}

	/**
	 * @return the fall-through edge, or null when control does not fall through
	 */
	public Edge getNextBlockEdge() {
		return nextBlockEdge;
	}

	/**
	 * Adds an edge to a jump, branch or switch target.
	 */
	public void addTarget(BasicBlock target) {
		targetEdges.add(new Edge(target));
	}

	/**
	 * @return the target Edges (raw, as JOP's callers cast it)
	 */
	@SuppressWarnings("rawtypes")
	public List getTargetEdges() {
		return targetEdges;
	}

	public int getTargetCount() {
		return targetEdges.size();
	}
}
