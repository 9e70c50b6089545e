/*
 * Builds control flow graphs for a method and, transitively, for every method it invokes, keyed by
 * fully qualified method name. The constructor runs the whole recursive build, so getCfgMap only
 * returns the finished map.
 */
package com.rendalor.cfggenerators.jophelper;

import com.jopdesign.libgraph.cfg.ControlFlowGraph;
import com.jopdesign.libgraph.cfg.GraphException;
import com.jopdesign.libgraph.struct.MethodInfo;
import com.jopdesign.libgraph.struct.TypeException;
import com.rendalor.cfggenerators.jophelper.jopircfg.IRCFG;

import java.util.HashMap;

public class CFGGenerator {
	
	private String fqMethodName;
	private String classPath;
	HashMap<String, ControlFlowGraph> cfgMap;
	
	public CFGGenerator(String fqMethodName, String classPath) throws GraphException, TypeException{
		this.fqMethodName = fqMethodName;
		this.classPath = classPath;
		cfgMap = new HashMap<String, ControlFlowGraph>();
		buildRecursiveGraphs(this.fqMethodName);
	}
	
	public HashMap<String, ControlFlowGraph> getCfgMap() throws GraphException, TypeException{
		return cfgMap;
	}
	
	
	public String getFqMethodName() {
		return fqMethodName;
	}

	/**
	 * Depth-first: each call builds one IRCFG, stores its graph, then recurses into invoked
	 * methods not yet in the map. Storing before recursing stops call cycles; a method without a
	 * graph is never stored, so it is rebuilt whenever reached again.
	 */
	private void buildRecursiveGraphs(String fqMethodName) throws GraphException, TypeException{
		IRCFG ircfg = new IRCFG(fqMethodName, classPath);
		if (ircfg.getCFG() != null){
			cfgMap.put(fqMethodName, ircfg.getCFG());
		}else{
			System.out.println("Method: " + fqMethodName + " did not generate a CFG.");
		}
		for(MethodInfo methodInfo : ircfg.getInvokedMethodInfos()){
			System.out.println("MethodInfo: "+ methodInfo.getFQMethodName());
			if(!cfgMap.containsKey(methodInfo.getFQMethodName())){
				buildRecursiveGraphs(methodInfo.getFQMethodName());	
			}
		}
	}
}
