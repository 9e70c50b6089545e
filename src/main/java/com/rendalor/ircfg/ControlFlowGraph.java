package com.rendalor.ircfg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ControlFlowGraph {
	/* List of basic blocks contained by the control flow graph */
	private List<BasicBlock> basicBlocks;
	/* Reference to the entry basic block */
	private BasicBlock entryBlock;
	private String sourceFilePath;
	private String methodName;
	
	/**
	 * Public and not read or updated by this class.
	 */
	public int highestBlockIndex = 0;
	
	public ControlFlowGraph(String sourceFilePath, String methodName) {
		this.sourceFilePath = sourceFilePath;
		this.methodName = methodName;
		entryBlock = null;
		basicBlocks = new ArrayList<BasicBlock>();
	}
	
	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}
	
	public String getSourceFilePath() {
		return sourceFilePath;
	}
	
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	/**
	 * Gets the first basic block of each method
	 * @return entryBlock -- The basic block to be executed first
	 */
	public BasicBlock getEntryBlock() {
		return getSortedBasicBlockList().get(0);		
	}
	
	/**
	 * Gets a list of basic blocks that have method invoke instructions
	 * @return methodInvokeBasicBlocks -- A list of basic blocks that have
	 * at least one method invoke instruction
	 */
	public List<BasicBlock> getMethodInvokeList() {
		List<BasicBlock> allBasicBlocks = getSortedBasicBlockList();
		List<BasicBlock> methodInvokeBasicBlocks = new ArrayList<BasicBlock>();
		for(BasicBlock bb : allBasicBlocks) {
			if(bb.isMethodInvoke()) {
				methodInvokeBasicBlocks.add(bb);
			}
		}
		return methodInvokeBasicBlocks;
	}

	/**
	 * Retrieves the basic block at the given id
	 * @param id -- The id of the basic block to retrieve
	 * @return basicBlock -- The basic block at the given id
	 */
	public BasicBlock getBasicBlock(int id) {
		List<BasicBlock> allBasicBlocks = getSortedBasicBlockList();
		BasicBlock basicBlock = allBasicBlocks.get(id);
		return basicBlock;
	}
	
	/**
	 * Sorts the stored list in place and returns it, so the order seen through getBasicBlocks
	 * changes too.
	 */
	public List<BasicBlock> getSortedBasicBlockList(){
		// Sort the basic blocks
		Collections.sort(basicBlocks);
		
		return basicBlocks;
	}
	
	/**
	 * A block with id 0 is recorded as the entry block.
	 */
	public void addBasicBlock(BasicBlock basicBlock) {
		// Check if this is the entry block and update the ControlFlowGraph
		if(basicBlock.getId() == 0) {
			entryBlock = basicBlock;
		}
		// Add the basic block in the list
		basicBlocks.add(basicBlock);
	}
	
	/**
	 * Replaces the whole list rather than appending, and does not update entryBlock.
	 */
	public void addBasicBlock(List<BasicBlock> basicBlockList) {
		basicBlocks = basicBlockList;
	}
	
	public List<BasicBlock> getBasicBlocks() {
		return basicBlocks;
	}

	public boolean removeBasicBlock(BasicBlock basicBlock) {
		return basicBlocks.remove(basicBlock);		
	}
	
	/**
	 * Renumbers blocks 0..n-1 in current id order, e.g. ids 0, 3, 7 become 0, 1, 2, so
	 * getBasicBlock(id) works again after removals.
	 */
	public void resetIds() {
		int counter = 0;
		for(BasicBlock basicBlock : getSortedBasicBlockList()) {
			basicBlock.setId(counter);
			counter++;
		}		
	}
}
