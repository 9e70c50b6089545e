package com.rendalor.ircfg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A directed, typed edge between two blocks, which also carries its loop roles.
 */
public class Edge {
	
	public enum Type {Fallthrough, Branch };
	
	// The edge is an ordered pair of basic blocks
	private BasicBlock source;
	private BasicBlock target;
	
	// The type of this edge - Branch or Fallthrough
	private Type type;
	
	// Loop information if the corresponding property is true
	private LoopInfo loopIterationInfo;
	private LoopInfo loopEntryInfo;
	/**
	 * An edge can leave several nested loops at once, so exits are a list.
	 */
	private ArrayList<LoopInfo> loopExitInfo;
	
	// Key, value pairs of already defined properties
	private HashMap<String, Object> propertyMap;
	
	/**
	 * Construct an edge between a source and a target basic block
	 * @param source -- The source basic block
	 * @param target -- The target basic block
	 * @param type -- The type of the edge (for example: Branch or Fallthrough)
	 */
	public Edge(BasicBlock source, BasicBlock target, Type type){
		this.source = source;
		this.target = target;
		this.type = type;
		
		loopIterationInfo = null;
		loopExitInfo = new ArrayList<LoopInfo>();
		
		propertyMap = new HashMap<String, Object>();
	}
	
	public BasicBlock getSource(){
		return source;
	}
	
	public BasicBlock getTarget(){
		return target;
	}
	
	public Type getType(){
		return type;
	}

	/**
	 * Mark this edge as a loop iteration edge and keep a reference to the loop
	 * @param loopInfo -- The loop to which this edge contributes to the end of
	 * an iteration
	 * @throws ControlFlowGraphException 
	 */
	public void setAsLoopIteration(LoopInfo loopInfo) throws ControlFlowGraphException {
		if(loopIterationInfo != null) {
			throw new ControlFlowGraphException("This edge is already set as loop iteration" +
					" - edge from basic block " + source.getId() + " to " + target.getId() +
					" overwriting loop " + loopIterationInfo.getId() + " with " +
					loopInfo.getId());
		}
		loopIterationInfo = loopInfo;
	}

	public LoopInfo getLoopIterationInfo() {
		return loopIterationInfo;
	}
	
	public boolean isLoopIteration() {
		if(loopIterationInfo != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Mark this edge as a loop entry edge and keep a reference to the loop
	 * @param loopInfo -- The loop to which this edge enters
	 * @throws ControlFlowGraphException 
	 */
	public void setAsLoopEntry(LoopInfo loopInfo) throws ControlFlowGraphException {
		if(loopEntryInfo != null) {
			throw new ControlFlowGraphException("This edge is already set as loop entry" +
					" - edge from basic block " + source.getId() + " to " + target.getId() +
					" overwriting loop " + loopEntryInfo.getId() + " with " +
					loopInfo.getId());
		}
		loopEntryInfo = loopInfo;
	}

	public LoopInfo getLoopEntryInfo() {
		return loopEntryInfo;
	}
	
	public boolean isLoopEntry() {
		if(loopEntryInfo != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Mark this edge as a loop exit edge and keep a reference to the loop
	 * @param loopInfo -- The loop to which this edge exits
	 */
	public void setAsLoopExit(LoopInfo loopInfo) {
		loopExitInfo.add(loopInfo);
	}
	
	public ArrayList<LoopInfo> getLoopExitInfo(){
		return loopExitInfo;
	}
	
	public boolean isLoopExit() {
		if(loopExitInfo.size() > 0){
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

}
