/*
 * Draws JOP libgraph control flow graphs as Grappa graphs, writes them as DOT, and renders each to
 * a PNG with the external dot tool. A printer holds one complete DOT path; the map overload
 * creates a fresh printer for each method, so each graph gets its own path and node cache. Nodes
 * are created once per block index, and edges come from both branch targets and the fall-through
 * next block. Labels list bytecode mnemonics taken from a constants table, grouped by source line.
 * main registers two source folders in AppConfig, then builds and draws five methods of one test
 * class.
 */
package com.rendalor.prettyprinter;

import att.grappa.Attribute;
import att.grappa.Edge;
import att.grappa.Graph;
import att.grappa.Node;

import com.jopdesign.libgraph.cfg.ControlFlowGraph;
import com.jopdesign.libgraph.cfg.GraphException;
import com.jopdesign.libgraph.cfg.block.BasicBlock;
import com.jopdesign.libgraph.cfg.statements.stack.StackStatement;
import com.jopdesign.libgraph.struct.TypeException;
import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.cfggenerators.jophelper.CFGGenerator;
import com.rendalor.modelgenerator.uppaalmodelgeneratorircfg.FQNameHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Can produce a DOT file for each ControlFlowGraph that is visually more pleasing representation
 */
public class JopCfgPrettyPrinter {

	/**
	 * Full path of the DOT file; the PNG path is derived from it by removing ".dot" from the file
	 * name part.
	 */
	final String outputLocation;
	/**
	 * Keyed by block index and cleared per graph, so each block yields one node even when it is
	 * reached several times.
	 */
	private HashMap<Integer, Node> blockToNodeMap = new HashMap<Integer, Node>();

	public JopCfgPrettyPrinter(String outputLocation) {
		this.outputLocation = outputLocation;
	}

	public void createVisualRepresentation(ControlFlowGraph cfg) throws FileNotFoundException {
		blockToNodeMap.clear();
		Graph builtGraph = processSingleCfg(cfg);

		FileOutputStream fo = new FileOutputStream(new File(outputLocation));
		builtGraph.printGraph(fo);
		try {
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		convertDotFileToPng();
	}

	/**
	 * Each graph gets its own file: the output location followed by its method's name and ".dot".
	 */
	public void createVisualRepresentation(HashMap<String,ControlFlowGraph> cfgs) throws FileNotFoundException {
		for (String method : cfgs.keySet()) {
			// For an output location "out/" the file becomes "out/" plus the converted method name
			// plus ".dot".
			String drawing = outputLocation + FQNameHelper.getUppaalFriendlyName(method) + ".dot";
			// A new printer per method keeps the paths and node caches of separate graphs apart.
			new JopCfgPrettyPrinter(drawing).createVisualRepresentation(cfgs.get(method));
		}
	}

	private void convertDotFileToPng() {
		// With no '/', lastIndexOf gives -1, so the index is 0, the path is empty and the whole
		// location is the file name.
		int filenameBeginIndex = outputLocation.lastIndexOf('/') + 1;
		String filename = outputLocation.substring(filenameBeginIndex);
		String path = outputLocation.substring(0, filenameBeginIndex);

		// Every ".dot" in the name is removed; "cfgs/a.dot" yields the image "cfgs/a.png".
		String strippedFileName = filename.replace(".dot", "");
		String[] dotCmd = {"dot", outputLocation, "-Tpng", "-o", path + strippedFileName + ".png"};

		try {
			Process p = Runtime.getRuntime().exec(dotCmd);
			p.waitFor();
			p.destroy();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * libgraph returns raw lists, so the casts to typed lists are unchecked.
	 */
	@SuppressWarnings("unchecked")
	private Graph processSingleCfg(ControlFlowGraph cfg) throws FileNotFoundException {
		String graphName = cfg.getSignature().toString();
		Graph cfgGraph = new Graph(graphName);
		Attribute graphAttr = new Attribute(4, "label", graphName);
		cfgGraph.setAttribute(graphAttr);

		for (BasicBlock basicblock : (List<BasicBlock>) cfg.getBlocks()) {
			Node sourceNode = insertNewNodeToGraph(basicblock, cfgGraph);
			for (BasicBlock.Edge targetEdge : (List<BasicBlock.Edge>) basicblock.getTargetEdges()) {
				BasicBlock targetBasicBlock = targetEdge.getTargetBlock();
				Node targetNode = insertNewNodeToGraph(targetBasicBlock, cfgGraph);
				addEdgeToNode(sourceNode, targetNode, cfgGraph);
			}

			// This is a fallthrough block
			if (basicblock.hasNextBlock()) {
				BasicBlock nextBlock = basicblock.getNextBlockEdge().getTargetBlock();
				Node targetNode = insertNewNodeToGraph(nextBlock, cfgGraph);
				addEdgeToNode(sourceNode, targetNode, cfgGraph);
			}
		}

		return cfgGraph;
	}

	private Node insertNewNodeToGraph(BasicBlock basicblock, Graph graph) {
		int basicBlockIndex = basicblock.getBlockIndex();
		if (blockToNodeMap.containsKey(basicBlockIndex)) {
			return blockToNodeMap.get(basicBlockIndex);
		}

		Node targetNode = new Node(graph, getNodeName(basicblock));
		Attribute attr = new Attribute(1, "label", getLabelString(basicblock));
		targetNode.setAttribute(attr);
		blockToNodeMap.put(basicBlockIndex, targetNode);

		return targetNode;
	}

	private void addEdgeToNode(Node sourceNode, Node targetNode, Graph graph){
		Edge basicBlockEdge = new Edge(graph, sourceNode, targetNode);
		graph.addEdge(basicBlockEdge);
	}

	private String getNodeName(BasicBlock basicBlock){
		return Integer.toString(basicBlock.getBlockIndex());
	}

	private String getLabelString(BasicBlock basicBlock) {
		StringBuilder sb = new StringBuilder();
		// label lines are separated by '\r'
		sb.append("Basic Block (" + basicBlock.getBlockIndex() + ")" + "\r" + "\r");
		// Starting at 0 makes the first statement emit a header unless its line number is 0.
		int currentLine = 0;
		int opCode = 0;

		for (int i = 0; i < basicBlock.getStackCode().size(); i++) {
			StackStatement stm = basicBlock.getStackCode().getStackStatement(i);

			int stackStatementLineNum = stm.getLineNumber();
			// The header is written before the opcode check, so a statement with opcode -1 can add
			// a header with no instruction beneath it.
			if (currentLine != stackStatementLineNum){
				sb.append("Line Number: " + stackStatementLineNum + ")" + "\r");
				currentLine = stackStatementLineNum;
			}
			opCode = stm.getOpcode();
			// Statements reporting -1 have no entry in the mnemonic table and are left out of the
			// label.
			if (opCode != -1) {
				// The opcode is used directly as an index, so it must lie within the table's
				// bounds.
				sb.append("\t" + Constants.JBC_OPCODE_MNEMONICS[opCode] + " (" + opCode + ")" + "\r");
			}
		}
		return sb.toString();
	}

	public static void main(String[] argv) throws FileNotFoundException, GraphException, TypeException {
		String[] methods = {"doWhileLoop()V", "forLoop()I", "foreachLoop()I", "whileLoop()V", "nestedLoop()V"};

		// getSourcePaths returns the live static list, so these additions change AppConfig's
		// shared state.
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		sourcePaths.add("./resources/outsideclasspath/");
		sourcePaths.add("./resources/testappsrc/");

		for (String method : methods) {
			CFGGenerator cfgGenerator = new CFGGenerator("org.welrozo.ControlStructures#" + method, ".");
			// The graph is looked up with the same fully qualified key that was passed to the
			// generator.
			ControlFlowGraph cfg = cfgGenerator.getCfgMap().get("org.welrozo.ControlStructures#" + method);
			// FileOutputStream throws FileNotFoundException if the target directory does not
			// exist.
			JopCfgPrettyPrinter pp = new JopCfgPrettyPrinter("./prettyprintedCfgs/eclipse/" + method + "-Eclipse.dot");
			pp.createVisualRepresentation(cfg);
		}

	}
}
