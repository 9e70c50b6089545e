/*
 * Loads one method's class from a class path through libgraph's BCEL-backed AppStruct, compiles
 * that method's control flow graph and collects the MethodInfo of each resolved invoke statement
 * in it. The constructor does all the work in order: split the fully qualified name, build the
 * graph, then walk it for invokes. Results are read through getCFG and getInvokedMethodInfos;
 * CFGGenerator uses the latter to recurse into callees. printCFGtoConsole dumps blocks, source
 * lines, opcodes and edges to standard output.
 */
package com.rendalor.cfggenerators.jophelper.jopircfg;

import com.jopdesign.libgraph.cfg.ControlFlowGraph;
import com.jopdesign.libgraph.cfg.GraphException;
import com.jopdesign.libgraph.cfg.block.BasicBlock;
import com.jopdesign.libgraph.cfg.statements.Statement;
import com.jopdesign.libgraph.cfg.statements.common.InvokeStmt;
import com.jopdesign.libgraph.demo.SimpleConfig;
import com.jopdesign.libgraph.struct.AppStruct;
import com.jopdesign.libgraph.struct.ClassInfo;
import com.jopdesign.libgraph.struct.MethodCode;
import com.jopdesign.libgraph.struct.MethodInfo;
import com.jopdesign.libgraph.struct.TypeException;
import com.jopdesign.libgraph.struct.bcel.BcelClassLoader;
import com.jopdesign.libgraph.struct.bcel.BcelMethodCode;
import com.jopdesign.libgraph.struct.type.MethodSignature;
import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.cfggenerators.jophelper.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class IRCFG {
	private String classPath;
	private String methodName;
	private String methodSignature;
	private String className;
	private ArrayList<MethodInfo> invokedMethodInfos;
	private ControlFlowGraph cfg;
	
	public IRCFG(String fqMethodName, String classPath) throws GraphException, TypeException{
		methodName = Utility.getMethodName(fqMethodName);
		methodSignature = Utility.getMethodSignature(fqMethodName);
		className = Utility.getFullClassName(fqMethodName);
		this.classPath = classPath;
		// The invoked list is filled by buildInvokedMethodList, which must run after buildGraph
		// because it walks the finished graph.
		invokedMethodInfos = null;
		// Starts as an empty graph; buildGraph replaces it only when the method has code, so a
		// method without code keeps this empty graph rather than null.
		cfg = new ControlFlowGraph(null);
		buildGraph();
		buildInvokedMethodList();
	}
	
	
	public List<MethodInfo> getInvokedMethodInfos() {
		return invokedMethodInfos;
	}
	
	public ControlFlowGraph getCFG(){
		return cfg;
	}
	
	private void buildGraph() throws GraphException, TypeException{
		Logger logger = Logger.getLogger(BcelMethodCode.class);
		logger.debug("Log4j has been initialized");
	
		/* 1) initialize the AppStruct */
		AppStruct appStruct = new AppStruct(new BcelClassLoader(), new SimpleConfig());
		appStruct.setClassPath(classPath);
	
		
		/* 2) load all class infos */
		appStruct.loadClassInfo(className);
		// Follows the order load, then initialize, then look up; getClassInfo is only called after
		// both earlier steps.
		appStruct.initClassInfos(true);
		ClassInfo classInfo = appStruct.getClassInfo(className, false);
	
		// Lookup uses name plus descriptor joined by MethodSignature.createFullName, so overloads
		// with different signatures are told apart.
		MethodInfo methodInfo = classInfo.getMethodInfo(MethodSignature.createFullName(methodName, methodSignature));
		
		// Prints diagnostics, then refuses the missing method.
		if(methodInfo == null){
			System.out.println("Method not found. Searched for:");
			System.out.println(MethodSignature.createFullName(methodName, methodSignature));
			System.out.println("Class contains following methods:");
			for(MethodInfo m : (Collection<MethodInfo>) classInfo.getMethodInfos()){
				System.out.println(m.getFQMethodName());
			}
			throw new TypeException("Method not found: " + className + "#"
					+ MethodSignature.createFullName(methodName, methodSignature));
		}
		
		/* 3) compile the control flow graph */
		MethodCode mc = methodInfo.getMethodCode();
		// Without method code no graph is compiled and cfg keeps the empty graph set in the
		// constructor.
		if (mc != null) {
			mc.compileGraph();
			cfg = mc.getGraph();
		}
		
	}
	
	private void printCFGtoConsole(ControlFlowGraph cfg){
		for (BasicBlock b : (List<BasicBlock>) cfg.getBlocks()) {
			System.out.println("Block Index: "+b.getBlockIndex());
			int curLine = 0;
			int opcode = 0;
			// curLine starts at 0, so a Line heading is printed whenever the line number differs
			// from the previous statement's, including the first statement with a nonzero line.
			for(int i = 0; i < b.getStackCode().size(); i++){
				if(curLine != b.getStackCode().getStackStatement(i).getLineNumber()){
					System.out.println("\t Line: "+b.getStackCode().getStackStatement(i).getLineNumber());
					curLine = b.getStackCode().getStackStatement(i).getLineNumber();
					
				}
				opcode=b.getStackCode().getStackStatement(i).getOpcode();
				// Negative opcodes are skipped because they cannot index the mnemonic table.
				if(opcode >= 0){
					System.out.println("\t\t Bytecode: "+ Constants.JBC_OPCODE_MNEMONICS[opcode]);	
				}
				System.out.println("\t\t Type: "+ b.getStackCode().getStackStatement(i).getClass());
			}
			
			// Prints whether a fall-through successor exists, then that successor's index and
			// every branch target's index.
			System.out.println("\t\t Har du nabo: "+b.hasNextBlock());
			if(b.getNextBlockEdge() != null ){
				System.out.println("\t\t Next edge: "+b.getNextBlockEdge().getTargetBlock().getBlockIndex());
			}
			System.out.println("\t\t Target num: "+b.getTargetCount());
			for(BasicBlock.Edge e : (List<BasicBlock.Edge>) b.getTargetEdges()){
				System.out.println("\t\t Target ID: "+e.getTargetBlock().getBlockIndex());		
			}
		}
	}

	
	private void buildInvokedMethodList(){
		invokedMethodInfos = new ArrayList<MethodInfo>();
		// Walks every block's statements and keeps only InvokeStmt whose MethodInfo resolved, so
		// unresolved calls are dropped. Duplicates stay: a method invoked twice is listed twice.
		for (BasicBlock b : (List<BasicBlock>) cfg.getBlocks()) {
			for(Statement s : (List<Statement>) b.getCodeBlock().getStatements()){
				if(s instanceof InvokeStmt){
					InvokeStmt invokeStmt = (InvokeStmt) s;
					if(invokeStmt.getMethodInfo() != null){
						invokedMethodInfos.add(invokeStmt.getMethodInfo());
					}
				}
			}
		}
	}
}
