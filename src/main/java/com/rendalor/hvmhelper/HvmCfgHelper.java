/*
 * Prepares AVR-derived control flow graphs of the HVM for analysis. generateCfgsForHvm builds
 * graphs for an entry method and for one method per instruction name, generateNativeCfgs adds
 * native methods, and handleInterpretationLoopCfg cuts the process_jbc graph at its eicall into a
 * __pre__ and a __post__ graph. All of them work on one map from method name to graph, and merging
 * never overwrites an entry already present.
 */
package com.rendalor.hvmhelper;

import com.rendalor.cfggenerators.AVRToIRCFG;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.ircfg.Instruction;
import com.rendalor.ircfg.LoopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class HvmCfgHelper {
	public static HashMap<String, ControlFlowGraph> generateCfgsForHvm(String fqMethodName, String elfPath, String[] instructions, String methodPrefix) throws Exception{
		AVRToIRCFG avrGenerator = new AVRToIRCFG(fqMethodName, elfPath);
		HashMap<String, ControlFlowGraph> cfgs = avrGenerator.generateIRCFG();
		
		for(String instruction : instructions){
			// Entries equal to "<illegal opcode>" are skipped and build no graph.
			if("<illegal opcode>".equals(instruction)){
				continue;
			}
			avrGenerator = new AVRToIRCFG(getMethodName(instruction, methodPrefix), elfPath);
			HashMap<String, ControlFlowGraph> instructionCfgs = avrGenerator.generateIRCFG();
			// Graphs already in the map win, so a function reached from several instructions keeps
			// the graph from its first build.
			mergeHashMaps(cfgs, instructionCfgs);
		}
		
		return cfgs;
	}
	
	
	public static void handleInterpretationLoopCfg(HashMap<String, ControlFlowGraph> cfgs) throws Exception{
		// The combined graph must be stored under process_jbc; a missing entry gives a
		// NullPointerException when its blocks are read.
		ControlFlowGraph combinedCfg = cfgs.get("process_jbc");
		
		//Look for the eicall basicBlock
		BasicBlock cuttingBasicBlock = null;
		LoopInfo whileLoop = null;
		// Only blocks inside loops are searched: the first loop block holding an eicall becomes
		// the cut point, and its loop is the one split. The labelled break stops at that first
		// match.
		outerLoop: for(BasicBlock basicBlock : combinedCfg.getBasicBlocks()){
			if(basicBlock.hasProperty("loopinfo")){
				LoopInfo loopInfo = (LoopInfo) basicBlock.getProperty("loopinfo");
				for(BasicBlock loopBasicBlock : loopInfo.getBasicBlocks()){
					for(Instruction instr : loopBasicBlock.getInstructions()){
						if("eicall".equals(instr.getMnemonic())){
							whileLoop = loopInfo;
							cuttingBasicBlock = loopBasicBlock;
							// The split relies on eicall ending its block, so the block's
							// successor is where execution continues after the call.
							if(loopBasicBlock.getInstructions().indexOf(instr) != loopBasicBlock.getInstructions().size()-1){
								throw new Exception("EICall was not the last instruction in the basic block as expected");
							}
							break outerLoop;
						}
					}
				}
			}
		}
		if(cuttingBasicBlock == null){
			throw new Exception("No Eicall was found in HVM");
		}
		
		//Split the cfg into two parts, before the invoke and after.
		ControlFlowGraph preCfg = new ControlFlowGraph(combinedCfg.getSourceFilePath(), combinedCfg.getMethodName()+"__pre__");
		ControlFlowGraph postCfg = new ControlFlowGraph(combinedCfg.getSourceFilePath(), combinedCfg.getMethodName()+"__post__");
		
		splitCFG(combinedCfg, preCfg, postCfg, cuttingBasicBlock, whileLoop);
		
		cfgs.put(preCfg.getMethodName(), preCfg);
		cfgs.put(postCfg.getMethodName(), postCfg);
		
		fixRecursiveMethodInterpreterCall(cfgs);
		// Removing process_jbc last leaves only the two halves in its place.
		cfgs.remove("process_jbc");
	}
	
	private static void fixRecursiveMethodInterpreterCall(HashMap<String, ControlFlowGraph> cfgs){
		replaceCfgWithEmptyCfg("createStringObject", cfgs);
	}
	
	/**
	 * Replaces the CFG of the given method with a CFG holding a single empty basic block.
	 */
	private static void replaceCfgWithEmptyCfg(String methodName, HashMap<String, ControlFlowGraph> cfgs){
		// If the method is absent, get returns null and the NullPointerException fires before
		// remove, so the map stays unchanged.
		try{
			String sourcePath = cfgs.get(methodName).getSourceFilePath();
			cfgs.remove(methodName);
			ControlFlowGraph emptyCfg = new ControlFlowGraph(sourcePath, methodName);
			emptyCfg.addBasicBlock(new BasicBlock(0));
			cfgs.put(methodName,emptyCfg);
		}catch(NullPointerException e){
			//do nothing
		}
	}
	
	private static void splitCFG(ControlFlowGraph combinedCfg, ControlFlowGraph preCfg, ControlFlowGraph postCfg, BasicBlock cuttingBasicBlock, LoopInfo whileLoop)throws Exception{
		//Fix the preCfg
		BasicBlock loopHeader = whileLoop.getBackEdges().get(0).getTarget();
		loopHeader.setId(0);
		LinkedList<BasicBlock> queue = new LinkedList<BasicBlock>();
		queue.push(loopHeader);
		// Traversal stops at the cutting block, so the pre graph runs from the loop header up to
		// the eicall. A block already added is skipped, so blocks reachable on several paths or
		// inside an inner loop are added once.
		while(queue.size() != 0){
			// push and pop both use the head of the list, so the walk is depth-first.
			BasicBlock current = queue.pop();
			if(preCfg.getBasicBlocks().contains(current)){
				continue;
			}
			preCfg.addBasicBlock(current);
			if(current == cuttingBasicBlock){
				continue;
			}
			for(Edge edge : current.getOutgoingEdges()){
				queue.push(edge.getTarget());
			}
		}
		
		//Fix the postCfg
		BasicBlock entryBasicBlock = cuttingBasicBlock.getOutgoingEdges().get(0).getTarget();
		entryBasicBlock.setId(0);
		queue.clear();
		queue.push(entryBasicBlock);
		if(cuttingBasicBlock.getOutgoingEdges().size() > 1){
			throw new Exception("Branches on eicall block not expected");
		}
		while(queue.size() != 0){
			BasicBlock current = queue.pop();
			postCfg.addBasicBlock(current);
			for(Edge edge : current.getOutgoingEdges()){
				// Loop back and exit edges are not followed and the cutting block is never queued,
				// so the walk stays within the current iteration after the eicall.
				if(!edge.isLoopIteration() && !edge.isLoopExit()){
					if(!postCfg.getBasicBlocks().contains(edge.getTarget())){
						if(edge.getTarget() != cuttingBasicBlock){
							queue.push(edge.getTarget());
						}
					}
				}
			}
		}
		
		//Remove all edges from an out of context basic block
		cleanUnusedEdges(preCfg);
		cleanUnusedEdges(postCfg);
		
		//Resetids in the cfg's.
		preCfg.resetIds();
		postCfg.resetIds();
	}
	
	/**
	 * Drops every edge with an end outside the given graph, so each half keeps no links into the
	 * other half or the rest of the interpreter. Edge lists are cloned first because removeEdge
	 * may change the lists being iterated.
	 */
	private static void cleanUnusedEdges(ControlFlowGraph cfg){
		for(BasicBlock basicBlock : cfg.getBasicBlocks()){
			for(Edge edge : (ArrayList<Edge>) basicBlock.getOutgoingEdges().clone()){
				if(!cfg.getBasicBlocks().contains(edge.getTarget())){
					basicBlock.removeEdge(edge);
				}
			}
			for(Edge edge : (ArrayList<Edge>) basicBlock.getIncomingEdges().clone()){
				if(!cfg.getBasicBlocks().contains(edge.getSource())){
					edge.getSource().removeEdge(edge);
				}
			}
		}
	}
	
	
	/**
	 * Copies the entries of mergeFrom whose keys are not yet in mergeInto.
	 */
	private static void mergeHashMaps(HashMap<String, ControlFlowGraph> mergeInto, HashMap<String, ControlFlowGraph> mergeFrom){
		for(String key : mergeFrom.keySet()){
			if(!mergeInto.containsKey(key)){
				mergeInto.put(key, mergeFrom.get(key));
			}
		}
	}
	
	/**
	 * Example: prefix "f_" and instruction "iadd" give "f_IADD_OPCODE".
	 */
	private static String getMethodName(String instruction, String methodPrefix){
		return methodPrefix+instruction.toUpperCase()+"_OPCODE";
	}


	public static void generateNativeCfgs(String elfPath, String[] nativeMethods, HashMap<String, ControlFlowGraph> cfgtable) throws Exception{
		//Build a AVRToIR cfg for each Native method
		for(String nativeMethod : nativeMethods){
			// A failure for one native method is printed and rethrown as a new Exception naming
			// it, which stops the loop; methods merged earlier stay in cfgtable.
			try{
				AVRToIRCFG avrGenerator = new AVRToIRCFG(nativeMethod, elfPath);
				HashMap<String, ControlFlowGraph> newCfgs = avrGenerator.generateIRCFG();
				mergeHashMaps(cfgtable,newCfgs);
				System.out.println("Found Native Method: "+nativeMethod);
			}catch (Exception e){
				e.printStackTrace();
				throw new Exception("Could not add native method "+nativeMethod+" to the list of CFGs");
			}
		}
	}
}
