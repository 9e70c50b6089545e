package com.rendalor.prettyprinter;

import com.jopdesign.libgraph.cfg.block.BasicBlock;
import com.rendalor.cfggenerators.AVRToIRCFG;
import com.rendalor.cfggenerators.jophelper.CFGGenerator;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.modelgenerator.uppaalmodelgeneratorircfg.FQNameHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CFG drawings: what dot reads from a drawing has one node per basic block and one edge per
 * CFG edge.
 */
public class PrettyPrinterTest {

	/**
	 * Each test gets a new, empty folder, so a PNG from an earlier run cannot satisfy the length
	 * checks.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JopCfgPrettyPrinter's job, on a switch: target edges and next-block edges, and the PNG once
	 * it returns; a map of graphs gives a drawing per graph.
	 */
	@Test
	public void testJopCfgDrawing() throws Exception {
		String method = "org.welrozo.ControlStructures#switchStatement()V";
		com.jopdesign.libgraph.cfg.ControlFlowGraph cfg = new CFGGenerator(method, ".").getCfgMap().get(method);
		int edges = 0;
		for (BasicBlock block : (List<BasicBlock>) cfg.getBlocks()) {
			// One edge per jump target, plus one to the fall-through block when there is one.
			edges += block.getTargetCount() + (block.hasNextBlock() ? 1 : 0);
		}
		File drawing = new File(folder.getRoot(), "cfg.dot");
		new JopCfgPrettyPrinter(drawing.getPath()).createVisualRepresentation(cfg);
		assertDrawing(drawing, cfg.getBlockCount(), edges);
		// The PNG is written beside the DOT file with ".dot" swapped for ".png".
		Assert.assertTrue(new File(folder.getRoot(), "cfg.png").length() > 0);

		HashMap<String, com.jopdesign.libgraph.cfg.ControlFlowGraph> cfgs = new CFGGenerator("org.welrozo.SimpleProgram#TestMethod(I)I", ".").getCfgMap();
		// With a map, the path is a prefix that file names are appended to, so it needs the
		// trailing "/". Each file is named after getUppaalFriendlyName of the map key.
		new JopCfgPrettyPrinter(folder.getRoot().getPath() + "/").createVisualRepresentation(cfgs);
		// Checking the size keeps the loop below from passing on an empty map.
		Assert.assertEquals(2, cfgs.size());
		for (String graph : cfgs.keySet()) {
			Assert.assertTrue(new File(folder.getRoot(), FQNameHelper.getUppaalFriendlyName(graph) + ".png").length() > 0);
		}
	}

	/**
	 * IRCFGPrettyPrinter, as HvmBuilder uses it, on the CFGs of an AVR program: a DOT file and a
	 * PNG per method.
	 */
	@Test
	public void testIrCfgDrawing() throws Exception {
		// This needs target/avr/mainwithfunc.elf to be built before the test runs.
		HashMap<String, ControlFlowGraph> cfgs = new AVRToIRCFG("main", "target/avr/mainwithfunc.elf").generateIRCFG();
		new IRCFGPrettyPrinter(folder.getRoot().getPath() + "/").createVisualRepresentation(cfgs);
		for (ControlFlowGraph cfg : cfgs.values()) {
			int edges = 0;
			for (com.rendalor.ircfg.BasicBlock block : cfg.getBasicBlocks()) {
				edges += block.getOutgoingEdges().size();
			}
			// The DOT file is named by the bare method name with no extension, and its PNG adds
			// ".png".
			assertDrawing(new File(folder.getRoot(), cfg.getMethodName()), cfg.getBasicBlocks().size(), edges);
			Assert.assertTrue(new File(folder.getRoot(), cfg.getMethodName() + ".png").length() > 0);
		}
	}

	/**
	 * In dot's plain output, each node gives one line starting "node " and each edge one starting
	 * "edge ".
	 */
	private void assertDrawing(File drawing, int nodes, int edges) throws Exception {
		Process dot = new ProcessBuilder("dot", "-Tplain", drawing.getPath()).start();
		BufferedReader plain = new BufferedReader(new InputStreamReader(dot.getInputStream()));
		int drawnNodes = 0;
		int drawnEdges = 0;
		for (String line = plain.readLine(); line != null; line = plain.readLine()) {
			drawnNodes += line.startsWith("node ") ? 1 : 0;
			drawnEdges += line.startsWith("edge ") ? 1 : 0;
		}
		// The output is read before waiting, so dot cannot block on a full pipe.
		Assert.assertEquals(0, dot.waitFor());
		Assert.assertEquals(nodes, drawnNodes);
		Assert.assertEquals(edges, drawnEdges);
	}
}
