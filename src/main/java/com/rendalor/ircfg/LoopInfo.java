/*
 * Describes one loop: its member blocks without duplicates, its back edges, and a bound that stays
 * -1 until setLoopBound is called.
 */
package com.rendalor.ircfg;

import java.util.ArrayList;

public class LoopInfo {
	
	private static int globalId = 0;
	
	private int id;
	private int loopBound;
	private ArrayList<BasicBlock> basicBlocks;
	private ArrayList<Edge> backEdges;
	
	public LoopInfo() {
		// Ids come from a static counter shared by all instances, so the first LoopInfo gets 1 and
		// the next 2.
		id = ++globalId;
		loopBound = -1;
		basicBlocks = new ArrayList<BasicBlock>();
		backEdges = new ArrayList<Edge>();
	}
	
	public int getId() {
		return id;
	}
	
	public void setLoopBound(int bound) {
		loopBound = bound;
	}
	
	public int getLoopBound() {
		return loopBound;
	}
	
	public void addBasicBlock(BasicBlock basicBlock) {
		if(!basicBlocks.contains(basicBlock))
			basicBlocks.add(basicBlock);
	}
	
	public ArrayList<BasicBlock> getBasicBlocks() {
		return basicBlocks;
	}
	
	public void addBackEdge(Edge edge) {
		backEdges.add(edge);
	}
	
	public ArrayList<Edge> getBackEdges() {
		return backEdges;
	}

}
