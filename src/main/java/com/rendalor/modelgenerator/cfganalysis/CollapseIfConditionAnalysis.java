/*
 * Removes redundant branch edges from every CFG in the table. When one branch of a two-way block
 * can reach the other branch's target through forward edges, the direct edge to that target is
 * dropped. Targets are ranked by their "dfstvalue" property, which must already be set on every
 * branch target before conductAnalysis runs.
 */
package com.rendalor.modelgenerator.cfganalysis;

import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;

import java.util.HashMap;
import java.util.LinkedList;

public class CollapseIfConditionAnalysis implements IAnalysis{

	private HashMap<String, ControlFlowGraph> CFGtable;
	public CollapseIfConditionAnalysis(HashMap<String, ControlFlowGraph> CFGTable) {
		this.CFGtable = CFGTable;
	}
	
	/**
	 * If the edge leads to a block holding only a single rjmp with one outgoing edge, returns that
	 * edge's target instead; any other block is returned as is.
	 */
	private BasicBlock getRealTarget(Edge edge, ControlFlowGraph cfg){
		BasicBlock bb = edge.getTarget();
		if(bb.getOutgoingEdges().size() == 1 && bb.getInstructions().size() == 1){
			String opcode = bb.getInstructions().get(0).getMnemonic();
			if(opcode.equals("rjmp")){
				System.out.println("Warning: if statement found with rjmp, please ensure a safe if condition analysis at line "+bb.getInstructions().get(0).getLinenumber()+" in file "+cfg.getSourceFilePath()+" in method "+cfg.getMethodName());
				bb =  bb.getOutgoingEdges().get(0).getTarget();
			}
		}
		
		return bb;
	}

	@Override
	public void conductAnalysis() throws CfgAnalysisException {
		//run through all basic blocks and look at the branches
		for(ControlFlowGraph cfg : CFGtable.values()){
			for(BasicBlock bb : cfg.getBasicBlocks()){
				if(bb.getOutgoingEdges().size() == 2){
					
					//find out which basic block is the lower or higher
					BasicBlock realTarget0 = getRealTarget(bb.getOutgoingEdges().get(0), cfg);
					BasicBlock realTarget1 = getRealTarget(bb.getOutgoingEdges().get(1), cfg);
					
					int realTarget0DfstValue = (Integer) realTarget0.getProperty("dfstvalue");
					int realTarget1DfstValue = (Integer) realTarget1.getProperty("dfstvalue");
					Edge potentialRedundantEdge;
					Edge searchForEdge;
					BasicBlock searchFor;
					
					// The branch whose target has the lower value is where the search starts. On
					// equal values, edge 0 is the one that may be removed. For example, with
					// targets valued 5 and 8, the search starts from the 5 branch and looks for
					// the 8 block.
					if(realTarget0DfstValue < realTarget1DfstValue){
						potentialRedundantEdge = bb.getOutgoingEdges().get(1);
						searchForEdge = bb.getOutgoingEdges().get(0);
						searchFor = realTarget1;
					}else{
						potentialRedundantEdge = bb.getOutgoingEdges().get(0);
						searchForEdge = bb.getOutgoingEdges().get(1);
						searchFor = realTarget0;
					}
					
					if(!potentialRedundantEdge.hasProperty("backedge") && !searchForEdge.hasProperty("backedge")){
						LinkedList<BasicBlock> queue = new LinkedList<BasicBlock>();
						// Push and pop both work at the head of the list, so the walk is
						// depth-first.
						queue.push(searchForEdge.getTarget());
						while(queue.size() != 0){
							BasicBlock tempBasicBlock = queue.pop();
							if(tempBasicBlock == searchFor){
								potentialRedundantEdge.getSource().removeEdge(potentialRedundantEdge);
								
								break;
							}else{
								for(Edge outEdge : tempBasicBlock.getOutgoingEdges()){
									// Back edges are not followed, and neither are loop iteration
									// edges whose bound is zero or less.
									if(!outEdge.hasProperty("backedge") && (!outEdge.isLoopIteration() || outEdge.getLoopIterationInfo().getLoopBound() > 0)){
										queue.push(outEdge.getTarget());
									}
								}
							}
							
						}
					}
				}
			}
		}
	}

	
	
}
