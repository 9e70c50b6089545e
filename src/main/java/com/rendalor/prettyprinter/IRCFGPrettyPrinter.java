/*
 * Turns a ControlFlowGraph of basic blocks into a Grappa graph, writes it as DOT text to a file
 * named after the method, then runs the external dot tool to render a PNG beside it.
 * processSingleCfg walks every block and its outgoing edges, and insertNewNodeToGraph creates each
 * block's node only once by using a map keyed by block id. That map is an instance field shared by
 * all calls and is cleared at the start of each graph. Node labels show the block id, an optional
 * depth-first ordering value, and the instructions grouped under line-number headings.
 */
package com.rendalor.prettyprinter;

import att.grappa.Attribute;
import att.grappa.Graph;
import att.grappa.Node;

import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.ircfg.Instruction;
import com.rendalor.modelgenerator.uppaalmodelgeneratorircfg.FQNameHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Can produce a DOT file for each ControlFlowGraph in it that is visually more pleasing representation
 *
 */
public class IRCFGPrettyPrinter {
	/**
	 * Prefixed to the file name with no separator between them, so a folder path needs its
	 * trailing separator to place files inside it.
	 */
	final String outputFolder;
	/**
	 * Block property key; when a block carries it, its value is added as an extra label line.
	 */
	private static final String DFST_BASIC_BLOCK_ID_PROPERTY = "dfstvalue";
	
	/**
	 * Maps block id to its node, so a block reached both as a source and as an edge target ends up
	 * as a single node.
	 */
	private HashMap<Integer, Node> blockToNodeMap = new HashMap<>();
	
	public IRCFGPrettyPrinter(String outputFolder){
		this.outputFolder = outputFolder;	
	}
	
	public void createVisualRepresentation(ControlFlowGraph cfg) throws FileNotFoundException, InterruptedException{
	
		// Cleared so that nodes belonging to a previously drawn graph are never reused in this
		// one.
		blockToNodeMap.clear();
		Graph builtGraph = processSingleCfg(cfg);
		
		// The DOT file has no extension, and the PNG is written to the same path with ".png"
		// appended.
		File file = new File(outputFolder + FQNameHelper.getUppaalFriendlyName(cfg.getMethodName()));
		FileOutputStream fo = new FileOutputStream(file);	
		builtGraph.printGraph(fo);
		// A failed close is only printed, and the conversion still runs on whatever was written.
		try {
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		convertDotFileToPng(file);		
	}	
	
	/**
	 * Map keys are ignored; each graph derives its own file name from its method name.
	 */
	public void createVisualRepresentation(HashMap<String,ControlFlowGraph> cfgs) throws FileNotFoundException, InterruptedException{
		for (ControlFlowGraph cfg : cfgs.values()){
			createVisualRepresentation(cfg);
		}
	}
	
	private void convertDotFileToPng(File file) throws InterruptedException {
		// For a DOT file at /out/Foo the image goes to /out/Foo.png.
		String[] dotCmd = {"dot", file.getAbsolutePath(), "-Tpng", "-o", file.getAbsolutePath() + ".png"};
							
		try {
			Process p = Runtime.getRuntime().exec(dotCmd);
			// Waits so the PNG exists before returning; if dot cannot be started, the IOException
			// is printed rather than thrown.
			p.waitFor();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private Graph processSingleCfg(ControlFlowGraph cfg) throws FileNotFoundException {
		String graphName = cfg.getSourceFilePath();
		Graph cfgGraph = new Graph(graphName);
		Attribute graphAttr = new Attribute(4, "label", graphName);
		cfgGraph.setAttribute(graphAttr);

		for (BasicBlock basicblock : cfg.getBasicBlocks()) {
			Node sourceNode = insertNewNodeToGraph(basicblock, cfgGraph);
			for (Edge edge : basicblock.getOutgoingEdges()){
				Node targetNode = insertNewNodeToGraph(edge.getTarget(), cfgGraph);
				addEdgeToNode(sourceNode, targetNode, cfgGraph);
			}									
		}
		
		return cfgGraph;
	}

	/**
	 * Returns the cached node for a block id, or creates a labelled node named after the id and
	 * caches it.
	 */
	private Node insertNewNodeToGraph(BasicBlock basicblock, Graph graph) {
		int basicBlockIndex = basicblock.getId();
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
		att.grappa.Edge basicBlockEdge = new att.grappa.Edge(graph, sourceNode, targetNode);
		graph.addEdge(basicBlockEdge);
	}
	
	private String getNodeName(BasicBlock basicBlock){
		return Integer.toString(basicBlock.getId());
	}
	
	private String getLabelString(BasicBlock basicBlock) {
		StringBuilder sb = new StringBuilder();
		// label lines are separated by '\r'
		sb.append("Basic Block (" + basicBlock.getId() + ")" + "\r");
		if (basicBlock.hasProperty(DFST_BASIC_BLOCK_ID_PROPERTY)){
			sb.append("Depth First ordering ID (" + basicBlock.getProperty(DFST_BASIC_BLOCK_ID_PROPERTY) + ")" + "\r");
		}
		int currentLine = 0;
		
		for (Instruction instruction : basicBlock.getInstructions()){
			int instructionLineNum = instruction.getLinenumber();
			if (currentLine != instructionLineNum){
				sb.append("Line Number: " + instructionLineNum + ")" + "\r");
				currentLine = instructionLineNum;
			}
			// The tab indents instructions beneath their line header.
			sb.append("\t" + instruction.getMnemonic() + " " + instruction.getOperands() + "\r");	
		}
		return sb.toString();
	}
	
	public static void main(String[] argv) {
		
	}
}
