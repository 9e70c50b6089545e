/*
 * Gives each edge of every CFG in the table a "pm" string property. An edge that leaves no loop
 * gets "1". An edge that leaves exactly one loop gets a term built from that loop's bound and the
 * longest simple path through the loop's blocks, counting the blocks of methods the loop invokes.
 * The path is found by a backtracking depth-first walk that flags blocks with a "VISITED"
 * property.
 */
package com.rendalor.modelgenerator.cfganalysis;

import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.ircfg.LoopInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressMeasureAnalysis implements IAnalysis{

	private HashMap<String, ControlFlowGraph> CFGtable;
	
	public ProgressMeasureAnalysis(HashMap<String, ControlFlowGraph> CFGTable){
		this.CFGtable = CFGTable;
	}
	
	@Override
	public void conductAnalysis() throws CfgAnalysisException {
		// find all edges
		ArrayList<Edge> edges = new ArrayList<Edge>();
		for(ControlFlowGraph cfg : CFGtable.values()){
			for(BasicBlock bb : cfg.getBasicBlocks()){
				for(Edge branchEdge : bb.getBranchEdges()){
					if(!edges.contains(branchEdge)){
						edges.add(branchEdge);
					}					
				}
				if(bb.getFallthroughEdge()!=null && !edges.contains(bb.getFallthroughEdge()) ){
					edges.add(bb.getFallthroughEdge());
				}				
			}
		}
		// loop over all edges and calculate pm
		for(Edge edge : edges){
			// An edge in the exit info of two or more loops matches neither branch and gets no
			// "pm".
			if(edge != null && edge.getLoopExitInfo().size()==0){
				edge.setProperty("pm", "1");
			}
			else if(edge != null && edge.getLoopExitInfo().size()==1){
				LoopInfo info = edge.getLoopExitInfo().get(0);
				ArrayList<BasicBlock> loopbbs = info.getBasicBlocks();
				/*
				 * basic blocks of loops may call methods , add those to traversal as well 
				 */
				ArrayList<BasicBlock> tempBbs = new ArrayList<BasicBlock>();
				for(BasicBlock bb : loopbbs)
				{
					if(bb.isMethodInvoke()){
						addMethodInvokeBbs(bb.getMethodInvokeCfg(), tempBbs);
					}					
				}
				// Invoked blocks are added before the search so that instantiateLongestPath resets
				// their flags and findNeighbours accepts them as targets.
				loopbbs.addAll(tempBbs);
				/*
				 * find longest path and add it to the progress measure for the result 
				 */
				int longestPath = findLongestPath(edge.getSource(), loopbbs);
				longestPath+=1; //the actual value of longest path given is n-1 
				// For example, a bound of 5 and a longestPath result of 2 give 3 here and the
				// string "16-3*".
				edge.setProperty("pm", (info.getLoopBound()*longestPath + 1) + "-" + longestPath + "*" );							
			}
		}
	}
	
	private int findLongestPath(BasicBlock source, ArrayList<BasicBlock> loopbbs){

		instantiateLongestPath(loopbbs.size(), loopbbs);
		return longestPath(source,loopbbs);
	}

	/**
	 * Returns the number of edges on the longest simple path from bb that stays within loopbbs.
	 * The flag is cleared on return so that other paths through bb are still tried, which means
	 * the work can grow exponentially with the number of paths.
	 */
	private int longestPath(BasicBlock bb , ArrayList<BasicBlock> loopbbs) 
	{
		int max = 0;
		bb.setProperty("VISITED", true);
		ArrayList<BasicBlock> neighbours = new ArrayList<BasicBlock>();
		findNeighbours(bb, neighbours, loopbbs);
		for(BasicBlock neighbour : neighbours)
		{
			if(!(Boolean)neighbour.getProperty("VISITED"))
			{
				int dist = 1 + longestPath(neighbour, loopbbs);
				if(dist > max){max = dist;}					
 			}
		}
		bb.setProperty("VISITED", false);
		return max;
	}
	private void findNeighbours(BasicBlock bb, ArrayList<BasicBlock> neighbours,
			ArrayList<BasicBlock> loopbbs) 
	{
		for(Edge edge : bb.getBranchEdges()){
			if(loopbbs.contains(edge.getTarget()) && !neighbours.contains(edge.getTarget()))
			{
				neighbours.add(edge.getTarget());
			}
		}
		if(bb.getFallthroughEdge()!=null && loopbbs.contains(bb.getFallthroughEdge().getTarget()) && !neighbours.contains(bb.getFallthroughEdge().getTarget()))
		{
			neighbours.add(bb.getFallthroughEdge().getTarget());
		}		
		// Entry blocks of invoked CFGs skip the loopbbs filter, but addMethodInvokeBbs has already
		// put them into loopbbs.
		if(bb.isMethodInvoke())
		{
			for(ControlFlowGraph cfg : bb.getMethodInvokeCfg().values()){
				neighbours.add(cfg.getEntryBlock());
			}			
		}
	}	
	private void instantiateLongestPath(int max, ArrayList<BasicBlock> loopbbs) 
	{
		for(BasicBlock bb : loopbbs )
		{			
			bb.setProperty("VISITED", false);
		}		
	}

	/**
	 * Recurses into methods invoked from invoked methods, collecting every level's blocks into
	 * tempBbs.
	 */
	private void addMethodInvokeBbs(
			HashMap<Integer, ControlFlowGraph> invokedCfgs,
			ArrayList<BasicBlock> tempBbs) 
	{
		for(ControlFlowGraph cfg : invokedCfgs.values()){
			tempBbs.addAll(cfg.getBasicBlocks());
			for(BasicBlock bb : cfg.getBasicBlocks()){
				if(bb.isMethodInvoke())
				{
					addMethodInvokeBbs(bb.getMethodInvokeCfg(), tempBbs);					
				}
			}
		}		
	}
		
}
