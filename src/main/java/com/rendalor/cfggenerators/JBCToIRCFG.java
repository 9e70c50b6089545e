/*
 * Translates the map of JOP library stack-code CFGs that CFGGenerator builds for the named method
 * into a map from fully qualified method name to RENDALOR CFG. All the work happens in the
 * constructor, so generateIRCFG only returns the stored map. translateCFG copies each method's
 * blocks and statements in one pass, then adds fallthrough and branch edges in a second pass, once
 * every block of that method exists. An invoke statement links its block to the callee's CFG
 * object, creating an empty placeholder under the callee's name if none exists yet. When the
 * callee is translated later, that same object is reused, so the earlier links see its blocks.
 */
package com.rendalor.cfggenerators;

import com.jopdesign.libgraph.cfg.GraphException;
import com.jopdesign.libgraph.cfg.block.BasicBlock;
import com.jopdesign.libgraph.cfg.statements.common.InvokeStmt;
import com.jopdesign.libgraph.cfg.statements.stack.StackStatement;
import com.jopdesign.libgraph.struct.MethodInfo;
import com.jopdesign.libgraph.struct.TypeException;
import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.cfggenerators.jophelper.CFGGenerator;
import com.rendalor.cfggenerators.jophelper.Utility;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.ControlFlowGraphException;
import com.rendalor.ircfg.Instruction;

import java.util.HashMap;
import java.util.List;

/**
 * Translates Java bytecode CFGs into the RENDALOR internal CFG representation.
 */
public class JBCToIRCFG implements IIRCFGGenerators {

	private HashMap<String, ControlFlowGraph> ircfg;
	

	/**
	 * @param fqMethodName
	 * @param classPath
	 * @throws GraphException 
	 * @throws TypeException 
	 * @throws ControlFlowGraphException 
	 */
	public JBCToIRCFG(String fqMethodName, String classPath) throws GraphException, TypeException, ControlFlowGraphException {

		CFGGenerator cfggen = new CFGGenerator(fqMethodName, classPath);
		
		ircfg = translateCFG(cfggen.getCfgMap());
		
	}

	private HashMap<String, ControlFlowGraph> translateCFG(
			HashMap<String, com.jopdesign.libgraph.cfg.ControlFlowGraph> cfgMap) throws ControlFlowGraphException {

		HashMap<String, ControlFlowGraph> cfgs = new HashMap<String, ControlFlowGraph>();
		
		
		
		for(String fqMethodName : cfgMap.keySet()){
			com.jopdesign.libgraph.cfg.ControlFlowGraph jopCFG = cfgMap.get(fqMethodName);
			
			String sourceFilePath = getSourceFilePathFromFqName(fqMethodName);

			// The CFG may already exist as a placeholder created by an earlier method's invoke;
			// reusing it keeps those invoke links valid.
			ControlFlowGraph irCFG = cfgs.get(fqMethodName);
			if(irCFG == null){
				irCFG = new ControlFlowGraph(sourceFilePath, fqMethodName);
			}
			
			
			for (BasicBlock jopBB : (List<BasicBlock>) jopCFG.getBlocks()){
				com.rendalor.ircfg.BasicBlock irBB = new com.rendalor.ircfg.BasicBlock(jopBB.getBlockIndex());
				
				handleInstructions(cfgs, jopBB, irBB);
				
				irCFG.addBasicBlock(irBB);
			}
			
			// Positions in the sorted list are used as block indices, which holds only if the JOP
			// block indices run contiguously from 0.
			List<com.rendalor.ircfg.BasicBlock> irBbs = irCFG.getSortedBasicBlockList();
			for(BasicBlock jopBB : (List<BasicBlock>) jopCFG.getBlocks()){
				com.rendalor.ircfg.BasicBlock irBb = irBbs.get(jopBB.getBlockIndex());
				
				if(jopBB.hasNextBlock())
					irBb.setFallthrough(irBbs.get(jopBB.getNextBlockEdge().getTargetBlock().getBlockIndex()));
				
				for(BasicBlock.Edge target : (List<BasicBlock.Edge>) jopBB.getTargetEdges()){
					irBb.addBranch(irBbs.get(target.getTargetBlock().getBlockIndex()));
				}				
			}
			// A method with no blocks still gets one empty block 0.
			if(irCFG.getBasicBlocks().size() == 0){
				irCFG.addBasicBlock(new com.rendalor.ircfg.BasicBlock(0));
			}
			cfgs.put(fqMethodName, irCFG);
			
		}
		
		
		
		return(cfgs);
	}

	
	
	
	private String getSourceFilePathFromFqName(String fqMethodName) {
		String packageName = Utility.getPackageName(fqMethodName);
		String className = Utility.getClassName(fqMethodName);
			
		return getFilePath(packageName, className);
	}




	private void handleInstructions(HashMap<String, ControlFlowGraph> cfgs,
			BasicBlock jopBB, com.rendalor.ircfg.BasicBlock irBB) {
		// Ids restart at 0 in every block, so an id is the instruction's position within its
		// block; addMethodInvokeCfg receives this position.
		int instrId=0;
		for(StackStatement statement  : (List<StackStatement>) jopBB.getStackCode().getStatements()){

			//every statement is added to the general list;
			//"virtual" JOP opcodes (negative) get no mnemonic
			Instruction irInstr = new Instruction(instrId++);
			irInstr.setOpcode(statement.getOpcode());
			
			// Negative opcodes would fall outside the mnemonic table, so those instructions keep
			// only their opcode.
			if(statement.getOpcode() >= 0)
				irInstr.setMnemonic(Constants.JBC_OPCODE_MNEMONICS[statement.getOpcode()]);
			//set the line number of the instruction
			irInstr.setLinenumber(statement.getLineNumber());
			
			irBB.addInstruction(irInstr);
			if(statement instanceof InvokeStmt){
				//checking whether we have accurate code or not
				if(((InvokeStmt) statement).getMethodInfo() != null){
					
					MethodInfo info = ((InvokeStmt) statement).getMethodInfo();
					
					irInstr.setMethodinvoke(true);
					
					if(!info.isNative()){
						
						ControlFlowGraph methodCfg = cfgs.get(info.getFQMethodName());
						if(methodCfg == null){
							
							String sourceFilePath = getSourceFilePathFromFqName(info.getFQMethodName());
							
							methodCfg = new ControlFlowGraph(sourceFilePath, info.getFQMethodName());
							
							cfgs.put(info.getFQMethodName(), methodCfg);
							
						}
						// For a non-native callee, the link goes to the shared CFG object found by
						// name, never to a copy.
						irBB.addMethodInvokeCfg(methodCfg, irInstr.getId());
						
					}
					else if(info.isNative()){
						// Native callees get no CFG; only their name is recorded on the block and
						// the flag on the instruction.
						irBB.setNativeCallName(info.getFQMethodName());
						irInstr.setNativeCall(true);
					}
				}
				else{
					// With no MethodInfo, the instruction stays in the block but is not marked as
					// an invoke and gets no callee link.
					System.out.println("MethodInfo is NULL");
				}
			}
		}
		
	}

	@Override
	public HashMap<String, ControlFlowGraph> generateIRCFG() {

		return ircfg;
	}
	
  /**
   * Builds the relative path of the source file of the given class.
   *
   * @param packageName
   * @param className
   * @return the path of the class's .java file
   */
  private String getFilePath(final String packageName, final String className) {
  
    final StringBuilder path = new StringBuilder();
    
    // For example, package "a.b" and class "C" give "a/b/C.java"; an empty package gives
    // "/C.java".
    path.append(packageName.replace('.', '/'));
    path.append("/");
    path.append(className);
    
    //last step: select the correct extension
    path.append(".java");
    
    return path.toString();
  }



}
