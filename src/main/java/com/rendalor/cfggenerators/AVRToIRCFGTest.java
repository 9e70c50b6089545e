package com.rendalor.cfggenerators;

import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.ircfg.Instruction;
import com.rendalor.modelgenerator.cfganalysis.CfgAnalysisException;
import com.rendalor.modelgenerator.cfganalysis.LoopBoundAnalysis;
import com.rendalor.prettyprinter.AppConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * AVRToIRCFG on the small AVR programs of resources/AVRToIRCFG, built into target/avr.
 */
public class AVRToIRCFGTest {

	/**
	 * main's calling block links to func's graph; instructions carry their source lines; func's
	 * call of itself is not linked.
	 */
	@Test
	public void testCallLinksTheCallee() throws Exception {
		HashMap<String, ControlFlowGraph> cfgs = new AVRToIRCFG("main", "target/avr/mainwithfunc.elf").generateIRCFG();

		Assert.assertEquals(new HashSet<String>(Arrays.asList("main", "func")), cfgs.keySet());
		List<BasicBlock> invokes = cfgs.get("main").getMethodInvokeList();
		Assert.assertEquals(1, invokes.size());
		List<Instruction> instructions = invokes.get(0).getInstructions();
		// The call ends its block, and getMethodInvokeCfg is keyed by the call's instruction id.
		Instruction call = instructions.get(instructions.size() - 1);
		// The link must point at the very graph in the returned table, not at an equal copy.
		Assert.assertSame(cfgs.get("func"), invokes.get(0).getMethodInvokeCfg().get(call.getId()));
		Assert.assertTrue(call.isMethodinvoke());
		Assert.assertTrue(call.getOperands().endsWith(" (func)"));
		Assert.assertEquals(15, call.getLinenumber());
		Assert.assertEquals("./resources/AVRToIRCFG/mainwithfunc.c", cfgs.get("main").getSourceFilePath());
		Assert.assertTrue(cfgs.get("func").getBasicBlocks().size() > 1);
		// func calls itself, yet its graph lists no invokes.
		Assert.assertTrue(cfgs.get("func").getMethodInvokeList().isEmpty());
	}

	@Test(expected = AVRToIRCFGException.class)
	public void testRefusesElfWithoutDebugInformation() throws Exception {
		new AVRToIRCFG("main", "target/avr/mainwithfunc-nodebug.elf").generateIRCFG();
	}

	/**
	 * The loop of an AVR program gets the bound annotated in its C source, also where the line
	 * numbers carry discriminators (DWARF 4), and a loop without one stops the analysis.
	 */
	@Test
	public void testLoopBounds() throws Exception {
		// The debug information names sources as ./resources/AVRToIRCFG/...; adding "." lets the
		// analysis find the annotated C files.
		AppConfig.appendSourcePaths(".");
		// Both builds must give the same single loop with the same bound.
		for (String elf : new String[] {"target/avr/mainwithforloop.elf", "target/avr/mainwithforloop-dwarf4.elf"}) {
			HashMap<String, ControlFlowGraph> cfgs = new AVRToIRCFG("main", elf).generateIRCFG();
			new LoopBoundAnalysis(cfgs).conductAnalysis();
			int iterations = 0;
			for (BasicBlock block : cfgs.get("main").getBasicBlocks()) {
				for (Edge edge : block.getOutgoingEdges()) {
					if (edge.isLoopIteration()) {
						iterations++;
						Assert.assertEquals(10, edge.getLoopIterationInfo().getLoopBound());
					}
				}
			}
			// The program has one loop, so exactly one edge is marked as a loop iteration.
			Assert.assertEquals(1, iterations);
		}

		try {
			new LoopBoundAnalysis(new AVRToIRCFG("main", "target/avr/mainwithforloopmissing.elf").generateIRCFG()).conductAnalysis();
			// Reached only if no exception was thrown; it lies outside the catch, so it cannot be
			// swallowed.
			Assert.fail();
		} catch (CfgAnalysisException e) {
			Assert.assertTrue(e.getMessage().startsWith("No annotation found for loop"));
		}
	}
}
