/*
 * Runs the JBC model generator's Main in-process on org.welrozo fixtures and checks templates,
 * loop guards and statistics. It checks that JBCToIRCFG links each invoke to the one graph the
 * table holds for the callee. It also runs Main in a child JVM to observe exit codes and error
 * text. Loop bounds come from the loopbound annotations in resources/testappsrc.
 */
package com.rendalor.modelgenerator;

import static com.rendalor.testsupport.ModelFiles.captureOut;
import static com.rendalor.testsupport.ModelFiles.count;
import static com.rendalor.testsupport.ModelFiles.parse;
import static com.rendalor.testsupport.ModelFiles.text;

import com.rendalor.cfggenerators.JBCToIRCFG;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

/**
 * The JBC model job: Main on the classes and the annotated sources of org.welrozo.
 */
public class MainTest {

	/**
	 * XPath for the template of decrement, whose for loop is annotated with a bound of 10.
	 */
	private static final String DECREMENT_T = "//template[name='org_welrozo_SimpleProgram_decrement_I_I_T']";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * TestMethod's template invokes decrement's, whose loop edges carry the annotated bound, and
	 * the statistics count each method's blocks once; an unbounded loop (-1) has no guards.
	 */
	@Test
	public void testJbcModel() throws Exception {
		final File modelFile = new File(folder.getRoot(), "model.xml");
		String output = captureOut(new Runnable() {
			public void run() {
				Main.main(new String[] {"target/classes", "org.welrozo.SimpleProgram#TestMethod(I)I", "resources/testappsrc", modelFile.getPath()});
			}
		});
		Node model = parse(modelFile);

		// The call appears as a send in TestMethod's template and a matching receive in
		// decrement's.
		Assert.assertEquals(1, count(model, "//template[name='org_welrozo_SimpleProgram_TestMethod_I_I_T']/transition/label[.='invoke_jvm_org_welrozo_SimpleProgram_decrement_I_I!']"));
		Assert.assertEquals(1, count(model, DECREMENT_T + "/transition/label[.='invoke_jvm_org_welrozo_SimpleProgram_decrement_I_I?']"));
		// Extracts the loop counter's name from a declaration such as int[0,10] loop_3=0; the
		// upper end of the range equals the annotated bound. If nothing matches, the whole text
		// stays and the guard counts below fail.
		String loop = text(model, DECREMENT_T + "/declaration").replaceAll("(?s).*int\\[0,10\\] (loop_\\d+)=0;.*", "$1");
		// One guard lets the loop continue while the counter is below 10, and another leaves it
		// when the counter equals 10.
		Assert.assertEquals(1, count(model, DECREMENT_T + "/transition/label[@kind='guard' and .='" + loop + "<10']"));
		Assert.assertEquals(1, count(model, DECREMENT_T + "/transition/label[@kind='guard' and .='" + loop + " == 10']"));
		Assert.assertEquals(1, count(model, "//template[name='initialisation_T']"));
		Assert.assertTrue(text(model, "/nta/system").endsWith(", initialisation_T;\nprogress {   pm;\n}"));

		// The number of basic-block locations must equal the sum of the printed branch counts, so
		// each block is counted once.
		Assert.assertEquals(count(model, "//location[starts-with(name, 'BasicBlockBegin_ID')]"), countedBlocks(output));

		final File unbounded = new File(folder.getRoot(), "unbounded.xml");
		captureOut(new Runnable() {
			public void run() {
				Main.main(new String[] {"target/classes", "org.welrozo.UnreachableCode#coordinator()V", "resources/testappsrc", unbounded.getPath()});
			}
		});
		// With bound -1 the counter still increments, but no guard limits it.
		Assert.assertEquals(1, count(parse(unbounded), "//transition/label[@kind='assignment' and contains(., '++')]"));
		Assert.assertEquals(0, count(parse(unbounded), "//transition/label[@kind='guard']"));
	}

	/**
	 * Every invoke links to the graph the table holds for the callee, whatever order the methods
	 * are translated in.
	 */
	@Test
	public void testInvokesLinkTheCalleesGraph() throws Exception {
		// assertSame checks identity, so a callee translated twice into a second graph object
		// would fail even if the two graphs were equal.
		HashMap<String, ControlFlowGraph> cfgs = new JBCToIRCFG("org.welrozo.dynamicdispatch.Main#main()V", ".").generateIRCFG();
		for (ControlFlowGraph cfg : cfgs.values()) {
			for (BasicBlock invoke : cfg.getMethodInvokeList()) {
				for (ControlFlowGraph invoked : invoke.getMethodInvokeCfg().values()) {
					Assert.assertSame(cfgs.get(invoked.getMethodName()), invoked);
				}
			}
		}
	}

	/**
	 * Too few arguments print the usage, a loop without a bound the error; both exit with 1.
	 */
	@Test
	public void testErrors() throws Exception {
		// Two arguments are too few, so Main prints its usage.
		String usage = run(1, "target/classes", "org.welrozo.SimpleProgram#TestMethod(I)I");
		Assert.assertTrue(usage.startsWith("Usage: java -jar modelgenerator.jar"));

		String missingBound = run(1, "target/classes", "org.welrozo.LoopAnalysisMissing#forLoop()I", "resources/testappsrc",
				new File(folder.getRoot(), "missing.xml").getPath());
		Assert.assertTrue(missingBound.contains("An error occured when generating the Model."));
		// The message names the loop by its line and by its source path relative to the source
		// root.
		Assert.assertTrue(missingBound.contains("No annotation found for loop: line 7 in file: org/welrozo/LoopAnalysisMissing.java"));
	}

	/**
	 * The sum of the counts the statistics print after "Branches : Count", one per basic block
	 * counted.
	 */
	private static int countedBlocks(String output) {
		int blocks = 0;
		for (String line : output.substring(output.indexOf("Branches : Count")).split("\n")) {
			// Only lines of the form digits : digits count, e.g. 2 : 3 and 1 : 4 after the header
			// sum to 7.
			if (line.matches("\\d+ : \\d+")) {
				blocks += Integer.parseInt(line.substring(line.indexOf(": ") + 2));
			}
		}
		return blocks;
	}

	/**
	 * Runs Main in a new JVM with the same class path because Main ends the process with its exit
	 * code; stdout and stderr are merged and read to the end before waitFor, so the child cannot
	 * stall on a full pipe.
	 */
	private String run(int exitCode, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			output.write(b);
		}
		Assert.assertEquals(exitCode, process.waitFor());
		return output.toString();
	}
}
