/*
 * Runs the loop bound analysis and then the progress measure analysis over the IR CFG of
 * SimpleProgram's decrement method, and checks the "pm" property on every outgoing edge of every
 * block.
 */
package com.rendalor.modelgenerator.cfganalysis;

import com.rendalor.cfggenerators.JBCToIRCFG;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.prettyprinter.AppConfig;

import java.util.HashMap;

import org.junit.Assert;
import org.junit.Test;

public class ProgressMeasureAnalysisTest {

	/**
	 * decrement's loop (bound 10) has two blocks on its longest path: its exit edge measures
	 * 10*2+1 minus two per step, every other edge 1.
	 */
	@Test
	public void testProgressMeasure() throws Exception {
		AppConfig.appendSourcePaths("./resources/testappsrc/");
		HashMap<String, ControlFlowGraph> cfgs = new JBCToIRCFG("org.welrozo.SimpleProgram#decrement(I)I", ".").generateIRCFG();
		new LoopBoundAnalysis(cfgs).conductAnalysis();
		new ProgressMeasureAnalysis(cfgs).conductAnalysis();

		int exits = 0;
		for (BasicBlock block : cfgs.get("org.welrozo.SimpleProgram#decrement(I)I").getBasicBlocks()) {
			for (Edge edge : block.getOutgoingEdges()) {
				exits += edge.isLoopExit() ? 1 : 0;
				Assert.assertEquals(edge.isLoopExit() ? "21-2*" : "1", edge.getProperty("pm"));
			}
		}
		// Counting exits keeps the loop-exit branch from passing vacuously: exactly one edge in
		// the whole graph must be a loop exit.
		Assert.assertEquals(1, exits);
	}
}
