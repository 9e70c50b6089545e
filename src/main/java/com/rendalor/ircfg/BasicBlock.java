/*
 * Holds one node of a control-flow graph: an ordered list of instructions plus the edges linking
 * it to other blocks. addBranch and setFallthrough create an Edge and record it in this block's
 * outgoing lists and in the target's incoming list, and removeEdge undoes both sides, so edges
 * should change only through these methods. Blocks order by id, which ControlFlowGraph relies on
 * when it sorts them. A block can also carry called-method graphs and string-keyed properties.
 */
package com.rendalor.ircfg;

import java.util.ArrayList;
import java.util.HashMap;

public class BasicBlock implements Comparable<BasicBlock> {
	
	private int id;
	
	private ArrayList<Instruction> instructions;
	
	private ArrayList<Edge> incomingEdges;
	private ArrayList<Edge> outgoingEdges;
	/**
	 * At most one fallthrough edge per block, while branch edges accumulate in branchEdges.
	 */
	private Edge fallthroughEdge;
	private ArrayList<Edge> branchEdges;
	
	/**
	 * Maps an instruction id within this block to the graph of the method that instruction
	 * invokes; a non-empty map makes isMethodInvoke true.
	 */
	private HashMap<Integer, ControlFlowGraph> methodInvokeCfg;
	
	// Key, value pairs of already defined properties
	private HashMap<String, Object> propertyMap;
	
	private String nativeCallName;
	
	public BasicBlock(int id){
		this.id = id;
		// Initialise data structures
		instructions = new ArrayList<Instruction>();
		incomingEdges = new ArrayList<Edge>();
		outgoingEdges = new ArrayList<Edge>();
		branchEdges = new ArrayList<Edge>();
		fallthroughEdge = null;
		methodInvokeCfg = new HashMap<Integer, ControlFlowGraph>();
		propertyMap = new HashMap<String, Object>();
	}
	
	public int getId(){
		return id;
	}
	
	public void setId(int value){
		id = value;
	}
	
	public void addInstruction(Instruction instruction) {
		// The id is the instruction's position at insertion, e.g. the third instruction added gets
		// 2; removeInstruction does not renumber the rest.
		instruction.setId(instructions.size());
		instructions.add(instruction);
	}
	
	public ArrayList<Instruction> getInstructions() {
		return instructions;
	}
	
	public ArrayList<Edge> getIncomingEdges(){
		return incomingEdges;
	}
	
	public ArrayList<Edge> getOutgoingEdges(){
		return outgoingEdges;
	}
	
	public Edge getFallthroughEdge() {
		return fallthroughEdge;
	}
	
	public ArrayList<Edge> getBranchEdges() {
		return branchEdges;
	}
	
	public void addBranch(BasicBlock target) {
		Edge edge = new Edge(this, target, Edge.Type.Branch);
		branchEdges.add(edge);
		outgoingEdges.add(edge);
		// Registering on the target keeps its incomingEdges in step with this block's outgoing
		// lists.
		target.addIncomingEdge(edge);
	}
	
	public void setFallthrough(BasicBlock target) 
			throws ControlFlowGraphException {
		// A second call throws instead of adding another fallthrough edge.
		if(fallthroughEdge != null)
			throw new ControlFlowGraphException("Cannot overwrite existing"
					+ " registered fallthrough basic block");
		Edge edge = new Edge(this, target, Edge.Type.Fallthrough);
		fallthroughEdge = edge;
		outgoingEdges.add(edge);
		target.addIncomingEdge(edge);
	}
	
	public void removeEdge(Edge edge) {
		if(edge.getType() == Edge.Type.Branch) {
			branchEdges.remove(edge);
		}
		else {
			// Any edge that is not a branch is taken to be the fallthrough edge.
			fallthroughEdge = null;
		}
		outgoingEdges.remove(edge);
		edge.getTarget().removeIncomingEdge(edge);
	}
	
	public boolean hasBranchEdge(){
		if(branchEdges.size() > 0)
			return true;
		return false;
	}
	
	public boolean hasFallthroughEdge(){
		if(fallthroughEdge != null)
			return true;
		return false;
	}
	
	public void addMethodInvokeCfg(ControlFlowGraph methodInvokeCfg, int instrId) {
		this.methodInvokeCfg.put(instrId, methodInvokeCfg);
	}
	
	public HashMap<Integer, ControlFlowGraph> getMethodInvokeCfg() {
		return methodInvokeCfg;
	}
	
	public boolean isMethodInvoke() {
		if(methodInvokeCfg.size() != 0) {
			return true;
		}
		return false;
	}
	
	public void setProperty(String key, Object value){
		propertyMap.put(key, value);
	}
	
	public Object getProperty(String key){
		return propertyMap.get(key);
	}
	
	public boolean hasProperty(String key){
		return propertyMap.containsKey(key);
	}
	
	@Override
	public int compareTo(BasicBlock bb) {
		int bb1Id = this.getId();
		int bb2Id = bb.getId();
		if(bb1Id > bb2Id)
			return 1;
		else if(bb1Id < bb2Id)
			return -1;
		else
			return 0;
	}	

	private void addIncomingEdge(Edge edge) {
		incomingEdges.add(edge);
	}
	
	private void removeIncomingEdge(Edge edge) {
		incomingEdges.remove(edge);
	}

	public void removeInstruction(Instruction instr) {
		instructions.remove(instr);		
	}

	public void setNativeCallName(String nativeCallName) {
		this.nativeCallName = nativeCallName;
	}

	public String getNativeCallName() {
		return nativeCallName;
	}
	
}
