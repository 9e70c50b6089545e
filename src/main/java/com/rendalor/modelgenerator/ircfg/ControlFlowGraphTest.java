/*
 * Builds a seven-block graph by hand, with branches, fallthroughs and a back edge to the entry. It
 * then checks that the sorted block list comes out in id order and that lookup by 4 returns the
 * block with id 4.
 */
package com.rendalor.modelgenerator.ircfg;

import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.ControlFlowGraphException;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ControlFlowGraphTest {
	@Test
	public void testControlFlowGraph() throws ControlFlowGraphException {
		//Create a bogus CFG
		BasicBlock entry = new BasicBlock(0);
		BasicBlock bb1   = new BasicBlock(1);
		BasicBlock bb2   = new BasicBlock(2);
		BasicBlock bb3   = new BasicBlock(3);
		BasicBlock bb4   = new BasicBlock(4);
		BasicBlock bb5   = new BasicBlock(5);
		BasicBlock bb6   = new BasicBlock(6);
		//Connect the basic blocks
		entry.setFallthrough(bb1);
		bb1.addBranch(bb2);
		bb1.addBranch(bb3);
		bb1.setFallthrough(bb4);
		// This edge from bb2 back to entry forms a loop, so the sorted order cannot come from a
		// simple walk along the edges.
		bb2.addBranch(entry);
		bb3.addBranch(bb4);
		bb3.setFallthrough(bb5);
		bb4.addBranch(bb5);
		bb4.setFallthrough(bb6);
		
		// The graph is given empty strings for both constructor arguments because only its blocks
		// are used here.
		ControlFlowGraph cfg = new ControlFlowGraph("","");
		cfg.addBasicBlock(entry);
		cfg.addBasicBlock(bb1);
		cfg.addBasicBlock(bb2);
		cfg.addBasicBlock(bb3);
		cfg.addBasicBlock(bb4);
		cfg.addBasicBlock(bb5);
		cfg.addBasicBlock(bb6);
		
		//Test the sorted list.
		List<BasicBlock> bbs = cfg.getSortedBasicBlockList();
		// Each position i must hold the block with id i, so the ids 0 to 6 appear in ascending
		// order.
		for(int i=0;i<bbs.size();i++){
			Assert.assertEquals(i, bbs.get(i).getId());
		}
		
		// Block ids here equal their insertion order, so this holds whether getBasicBlock looks up
		// by id or by index.
		Assert.assertEquals(bb4, cfg.getBasicBlock(4));
	}
}
