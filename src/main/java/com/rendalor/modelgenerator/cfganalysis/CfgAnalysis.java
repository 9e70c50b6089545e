package com.rendalor.modelgenerator.cfganalysis;

import com.rendalor.ircfg.ControlFlowGraph;

import java.util.HashMap;
import java.util.LinkedList;

public class CfgAnalysis {

	LinkedList<IAnalysis> analysisList;
	HashMap<String, ControlFlowGraph> cfgTable;
	
	public CfgAnalysis(HashMap<String, ControlFlowGraph> CFGtable){
		this.analysisList = new LinkedList<IAnalysis>();
		this.cfgTable = CFGtable;
		
		// arrange Cfg analysis list in order of dependence
		analysisList.add(new LoopBoundAnalysis(cfgTable));
		// CollapseIfConditionAnalysis reads the "dfstvalue" and "backedge" properties that
		// LoopBoundAnalysis writes, so it must stay after it.
		analysisList.add(new CollapseIfConditionAnalysis(cfgTable));
	}
	
	/**
	 *  Conduct analyses on all the  CFGs in the CFG table
	 */
	public void conductCfgAnalyses() throws CfgAnalysisException{
		// Analyses run in list order; the first exception stops the rest.
		for(IAnalysis cfgAnalysis : analysisList){
			cfgAnalysis.conductAnalysis();
		}
	}
	
	
}
