package com.rendalor.modelgenerator.cfganalysis;

import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.ControlFlowGraphException;
import com.rendalor.ircfg.Edge;
import com.rendalor.ircfg.LoopInfo;
import com.rendalor.modelgenerator.annotationextractor.extractor.CStyleAnnotationExtractor;
import com.rendalor.modelgenerator.annotationextractor.parser.Annotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Numbers blocks in depth-first order, finds back edges and natural loops, and attaches loop
 * bounds read from source annotations to LoopInfo and edges.
 */
public class LoopBoundAnalysis implements IAnalysis{
	
	private static final String VISIT_PROPERTY = "visit";
	private static final String DFST_BASIC_BLOCK_ID_PROPERTY = "dfstvalue";
	private static final String VISITED = "v";
	private static final String UNVISITED = "uv";
	private static final String BACKEDGE = "backedge";
	private static final int CFG_ENTRY_BASIC_BLOCK = 0;
	private static final String LOOP_INFO_PROPERTY = "loopinfo";
	private int globalBasicBlockCount;
	private LinkedList<Edge> backEdges;
	private HashMap<String, ControlFlowGraph> CFGtable;

	public LoopBoundAnalysis(HashMap<String, ControlFlowGraph> CFGTable){
		this.CFGtable = CFGTable;
	}
	
	@Override
	public void conductAnalysis() throws CfgAnalysisException {
		ArrayList<ControlFlowGraph> CFGs = new ArrayList<ControlFlowGraph>();
		// Works on a copy so empty CFGs can be dropped without changing the table.
		CFGs.addAll(CFGtable.values());
		for(ControlFlowGraph cfg : CFGtable.values()){
			if(cfg.getBasicBlocks().size() == 0){
				CFGs.remove(cfg);
				System.out.println("Removing: "+cfg.getMethodName());
			}
		}
		
		//Conduct depth first search ordering on all the Control Flow Graphs
		for(ControlFlowGraph cfg : CFGs){
			conductDepthFirstOrdering(cfg);
		}
		
		for(ControlFlowGraph CFG : CFGs){
			String sourcePath = CFG.getSourceFilePath();
			//Discover back edges
			LinkedList<Edge> backEdges = determineBackEdges(CFG);
			
			/* Construct loop sets for each back edge encountered*/
			LinkedList<LoopInfo> foundLoops = new LinkedList<LoopInfo>();
			
			for(Edge backEdge : backEdges){
				// Each loop set search needs fresh visit marks; the header is then marked visited
				// so the reverse search stops there.
				prepareCFGsForDFSAnalysis(CFG);
				//set backedges in each header and construct their set of basic blocks
				constructLoopSet(backEdge, foundLoops);
			}
			
			/** Find the loop bound annotations of each loop and store them in the loop info **/
			for(LoopInfo loopInfo : foundLoops){
				try{
				
				// A missing annotation here aborts the whole analysis.
				setEntryAndExitEdges(loopInfo, sourcePath);
				}catch(ControlFlowGraphException e){
					e.printStackTrace();
					throw new CfgAnalysisException("Error in selecting entry and exit edges for loop");
				}
			}
		}
	}


	private int getLoopBound(BasicBlock basicBlock, String sourcePath) throws CfgAnalysisException {
		CStyleAnnotationExtractor annoExtractor = new CStyleAnnotationExtractor();
		int lineNumber = getLineNumberFromBasicBlock(basicBlock);
		try{
			LinkedList<Annotation> annotations = annoExtractor.retrieveAnnotations(sourcePath, lineNumber);
			if(annotations.size() == 0){
				throw new CfgAnalysisException("No loopbounds set in file: "+sourcePath+" on linenumber: "+lineNumber);
			}
			
			for(Annotation annotation : annotations){
				if(annotation.getAnnotationType() == Annotation.AnnotationType.LOOPBOUND){
					// Only the first LOOPBOUND annotation on the line counts; a non-number throws
					// NumberFormatException.
					return Integer.parseInt(annotation.getAnnotationValue());
				}
			}
		}catch(IOException e){
			e.printStackTrace();
			throw new CfgAnalysisException("Could not extract annotations");
		}
		throw new CfgAnalysisException("No loopbounds set in file: "+sourcePath+" on linenumber: "+lineNumber);
	}

	private int getLineNumberFromBasicBlock(BasicBlock basicBlock) {
		// Fails on a block with no instructions.
		return basicBlock.getInstructions().get(0).getLinenumber();
	}

	/**
	 * For every loop determine the loop exit edge and designate it as a loop exit edge
	 * Determine the loop entry edges and designate them as loop entries
	 * And all the remaining edges go into the loop, identify the loop bound and associate this with the 
	 * acquired loop info
	 * 
	 * @param loopInfo the loop info of which we want to find out the entry and exit edges for
	 * @throws CfgAnalysisException when Loop has no associated loop bound annotation
	 * @throws ControlFlowGraphException when an edge cannot be marked as loop entry, exit or iteration
	 */
	private void setEntryAndExitEdges(LoopInfo loopInfo, String sourcePath) throws CfgAnalysisException, ControlFlowGraphException {
		LinkedList<Edge> exitEdges = getExitEdges(loopInfo);
		boolean foundCondition = false;
		for(Edge edge : exitEdges){
			edge.setAsLoopExit(loopInfo);
		}
		
		// All back edges of one LoopInfo share the header as target.
		BasicBlock loopHead = loopInfo.getBackEdges().get(0).getTarget();
		for(Edge edge : loopHead.getIncomingEdges()){
			// Only edges from outside the loop enter it; the back edges come from inside.
			if(!loopInfo.getBasicBlocks().contains(edge.getSource())){
				edge.setAsLoopEntry(loopInfo);
			}
		}
		
		for(BasicBlock basicBlock : loopInfo.getBasicBlocks()){
			Edge pointsToLoop = null;
			Edge pointsOutOfLoop = null;
			for(Edge edge : basicBlock.getOutgoingEdges()){
				// The last matching edge of each kind wins; a block with an exit and a loop edge
				// is taken as the loop condition.
				if(exitEdges.contains(edge)){
					pointsOutOfLoop = edge;
				}else{
					pointsToLoop = edge;
				}
			}
			if(pointsToLoop != null && pointsOutOfLoop != null){
				foundCondition = true;
				try{
					// The bound comes from the condition block's line; if it has none, the next
					// condition block is tried.
					int loopBound = getLoopBound(basicBlock, sourcePath);
					
					loopInfo.setLoopBound(loopBound);
					pointsToLoop.setAsLoopIteration(loopInfo);
					return;
				}catch(CfgAnalysisException e){
					e.printStackTrace();
				}
				
			}
		}
		
		int linenumber = getLineNumberFromBasicBlock(loopInfo.getBasicBlocks().get(0));
		// Without a condition block the loop passes only when some block carries a bound of -1,
		// logged as unbounded.
		if(!foundCondition){
			for(BasicBlock basicBlock : loopInfo.getBasicBlocks()){
				try{
					int loopBound = getLoopBound(basicBlock, sourcePath);
					if(loopBound == -1){
						System.out.println("WARNING: unbounded loop with no condtion block detected at line "+linenumber+" in file: "+sourcePath);
						
						return;
					}
				}catch(CfgAnalysisException e){
				}
			}
		}

		throw new CfgAnalysisException("No annotation found for loop: line "+linenumber+" in file: "+sourcePath);
	}

	private LinkedList<Edge> getExitEdges(LoopInfo loopHeaderInfo) {
		LinkedList<Edge> exitEdges = new LinkedList<Edge>();
		
		ArrayList<BasicBlock> loopBasicBlocks = loopHeaderInfo.getBasicBlocks();
		
		for(BasicBlock basicBlock : loopBasicBlocks){
			for(Edge edge : basicBlock.getOutgoingEdges()){
				if(!loopBasicBlocks.contains(edge.getTarget())){
					exitEdges.add(edge);
				}
			}
		}
		return exitEdges;
	}

	private void constructLoopSet(Edge backEdge, LinkedList<LoopInfo> foundLoops) {
		BasicBlock loopHeader = backEdge.getTarget();
		LoopInfo loopInfo = null;
		backEdge.getTarget().setProperty(VISIT_PROPERTY, VISITED);
		// Several back edges to one header merge into one loop rather than being counted as two.
		if(loopHeader.hasProperty(LOOP_INFO_PROPERTY)){ //if you've detected the loop before
			loopInfo = (LoopInfo) loopHeader.getProperty(LOOP_INFO_PROPERTY);
			if(!loopInfo.getBackEdges().contains(backEdge)){
				loopInfo.addBackEdge(backEdge);
			}
		}else{ //if this loop hasn't been detected before
			loopInfo = new LoopInfo(); //create the new instance of the loop
			loopInfo.addBackEdge(backEdge);
			foundLoops.add(loopInfo);
			
			loopHeader.setProperty(LOOP_INFO_PROPERTY, loopInfo); //set the pointer to the loop header
			
			loopInfo.addBasicBlock(backEdge.getTarget());// add loop header to the set of all loops
		}	
		conductReverseDFS(backEdge.getSource(), loopInfo);		
	}

	private void conductReverseDFS(BasicBlock currentBasicBlock, LoopInfo loopInfo) {
		// Compares by reference; this works because only the shared constants are stored.
		if(currentBasicBlock.getProperty(VISIT_PROPERTY) == UNVISITED){ //continue searching all unvisited basic blocks
			currentBasicBlock.setProperty(VISIT_PROPERTY, VISITED);
			loopInfo.addBasicBlock(currentBasicBlock);
			for(Edge incomingEdge : currentBasicBlock.getIncomingEdges()){
				conductReverseDFS(incomingEdge.getSource(), loopInfo);
			}				
		}else{//return from recursive call if this basic block is visited
			return;
		}
	}

	/**
	 * For a given CFG find the edges which point to basic blocks that have decreasing 
	 * depth first spanning tree values 
	 * 
	 * @param CFG the Control Flow Graph which we want to determine the back edges for
	 * @return A list containing all the back edges of the passed Control flow graph
	 */
	private LinkedList<Edge> determineBackEdges(ControlFlowGraph CFG) {
		backEdges = new LinkedList<Edge>();

		prepareCFGsForDFSAnalysis(CFG);
		
		//Provide Entry point for graph and note basicBlock id
		BasicBlock CFGEntryBasicBlock = CFG.getBasicBlock(CFG_ENTRY_BASIC_BLOCK);//start the depth first search from the beginning of the program
		searchForBackEdge(CFGEntryBasicBlock);

		return backEdges;
	}

	/**
	 * Search all nodes reachable from current basicblock for edges whose target basic block
	 * has a smaller or equal DFST value compared to the source Basic Block 
	 *  
	 * @param currentBasicBlock the basic block to continue the search from
	 */
	private void searchForBackEdge(BasicBlock currentBasicBlock){
		//Conduct depth first search
		currentBasicBlock.setProperty(VISIT_PROPERTY, VISITED);
		List<Edge> successorsOfCurrentBasicBlock = currentBasicBlock.getOutgoingEdges();
		for(Edge successorEdge : successorsOfCurrentBasicBlock){
			BasicBlock targetBasicBlock = successorEdge.getTarget();
			
			int sourceBasicBlockDFSTID = getDFSTBasicBlockId(currentBasicBlock);
			int targetBasicBlockDFSTID = getDFSTBasicBlockId(targetBasicBlock);
			// Target DFST not above the source marks a back edge, including self-loops; unreached
			// targets get -1 and always count.
			if(sourceBasicBlockDFSTID >= targetBasicBlockDFSTID && !backEdges.contains(successorEdge)){
				backEdges.add(successorEdge);
				successorEdge.setProperty(BACKEDGE, true);
			}
			if(targetBasicBlock.getProperty(VISIT_PROPERTY).equals(UNVISITED)){
				searchForBackEdge(targetBasicBlock);
			}
		}
		return;
	}

	/**
	 * Conduct a depth first ordering on a given CFG and store the order which
	 * can be retrieved for each basic block as a property
	 * 
	 * @param CFG the CFG which should be depth first search ordered
	 */
	private void conductDepthFirstOrdering(ControlFlowGraph CFG) {
		
		prepareCFGsForDFSAnalysis(CFG);
		// Post-order numbering counting down from the block count, so a 5-block CFG gives the
		// entry 1 and the last finished block 5; predecessors get lower numbers than successors
		// except on back edges.
		globalBasicBlockCount = CFG.getBasicBlocks().size();
		
		//Provide Entry point for graph and note basicBlock id
		BasicBlock CFGEntryBasicBlock = CFG.getBasicBlock(CFG_ENTRY_BASIC_BLOCK);//start at the first basic block of the graph
		assignOrdering(CFGEntryBasicBlock);
		
	}	
	

	/**
	 * Assign the DFS ordering number to each of the basic blocks
	 * 
	 * @param currentBasicBlock the basic block to continue the ordering from
	 */
	private void assignOrdering(BasicBlock currentBasicBlock){
		//Conduct depth first search
		currentBasicBlock.setProperty(VISIT_PROPERTY, VISITED);
		List<Edge> successorsOfCurrentBasicBlock = currentBasicBlock.getOutgoingEdges();
		for(Edge successorEdge : successorsOfCurrentBasicBlock){
			BasicBlock targetBasicBlock = successorEdge.getTarget();
			if(targetBasicBlock.getProperty(VISIT_PROPERTY).equals(UNVISITED)){
				assignOrdering(targetBasicBlock);
			}
		}
		currentBasicBlock.setProperty(DFST_BASIC_BLOCK_ID_PROPERTY, globalBasicBlockCount);
		globalBasicBlockCount--;
	}

	private void prepareCFGsForDFSAnalysis(ControlFlowGraph CFG){
		List<BasicBlock> basicBlocks = CFG.getBasicBlocks();
		for(BasicBlock basicBlock : basicBlocks){
			basicBlock.setProperty(VISIT_PROPERTY, UNVISITED);
		}		
	}

	private int getDFSTBasicBlockId(BasicBlock basicBlock){
		return basicBlock.hasProperty(DFST_BASIC_BLOCK_ID_PROPERTY) ? (Integer) basicBlock.getProperty(DFST_BASIC_BLOCK_ID_PROPERTY) : -1;
	} 
		
}
