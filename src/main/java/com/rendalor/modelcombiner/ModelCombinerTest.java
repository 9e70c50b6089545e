package com.rendalor.modelcombiner;

import static com.rendalor.testsupport.ModelFiles.captureOut;
import static com.rendalor.testsupport.ModelFiles.count;
import static com.rendalor.testsupport.ModelFiles.parse;
import static com.rendalor.testsupport.ModelFiles.text;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

/**
 * The model combiner job: Main on an HVM-like, a JBC-like and a static JVM-like model.
 */
public class ModelCombinerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The result holds every declaration, template and system line; of the handlers it keeps those
	 * of the bytecodes a JBC location executes, and the last of each group in use.
	 */
	@Test
	public void testCombineAndClean() throws Exception {
		final String[] args = {model("hvm.xml", "int hvm;", "handleILOAD_0_OPCODE_T", "", "handleILOAD_1_OPCODE_T", "",
				"handleILOAD_OPCODE_T", "", "handleIADD_OPCODE_T", "", "handleIDIV_OPCODE_T", "", "handleNOP_OPCODE_T", ""),
				model("jbc.xml", "int jbc;", "main_T", "JVM_iload_1_ID0_3"),
				model("jvm.xml", "int jvm;", "StaticJvm", "JVM_Execute_IDIV", "Compute_T", "JVM_iadd_ID2_0"),
				"-o", new File(folder.getRoot(), "combined.xml").getPath()};
		String output = captureOut(new Runnable() {
			public void run() {
				Main.main(args);
			}
		});
		Node combined = parse(new File(args[4]));

		for (String kept : new String[] {"handleILOAD_1_OPCODE_T", "handleILOAD_OPCODE_T", "handleIADD_OPCODE_T", "main_T", "StaticJvm", "Compute_T"}) {
			Assert.assertEquals(kept, 1, count(combined, "//template[name='" + kept + "']"));
		}
		for (String removed : new String[] {"handleILOAD_0_OPCODE_T", "handleIDIV_OPCODE_T", "handleNOP_OPCODE_T"}) {
			Assert.assertEquals(removed, 0, count(combined, "//template[name='" + removed + "']"));
			Assert.assertTrue(output.contains("removing template: " + removed));
			Assert.assertFalse(text(combined, "/nta/system").contains(removed + ","));
		}
		Assert.assertEquals("int hvm;int jbc;int jvm;", text(combined, "/nta/declaration"));
		Assert.assertTrue(text(combined, "/nta/system").contains("system main_T;system StaticJvm, Compute_T;"));
		String used = output.substring(output.indexOf("USED JBCs\n"));
		Assert.assertTrue(used.contains("\niadd\n") && used.contains("\niload_1\n") && !used.contains("Execute"));
	}

	/**
	 * Fewer than two models print the usage; without -o the result goes to
	 * ./rendalorUppaalModel.xml.
	 */
	@Test
	public void testUsageAndDefaultOutput() throws Exception {
		final String a = model("a.xml", "", "a_T", "");
		final String b = model("b.xml", "", "b_T", "");
		Assert.assertTrue(captureOut(new Runnable() {
			public void run() {
				Main.main(new String[] {a});
			}
		}).startsWith("Usage:"));

		File defaultOutput = new File("rendalorUppaalModel.xml");
		defaultOutput.delete();
		captureOut(new Runnable() {
			public void run() {
				Main.main(new String[] {a, b});
			}
		});
		Assert.assertEquals(2, count(parse(defaultOutput), "//template"));
		defaultOutput.delete();
	}

	/**
	 * Writes a model with the given templates, each given by its name and the name of its one
	 * location, and a system line of them.
	 */
	private String model(String fileName, String declaration, String... templates) throws IOException {
		StringBuilder xml = new StringBuilder("<nta><declaration>" + declaration + "</declaration>");
		String system = "system ";
		for (int i = 0; i < templates.length; i += 2) {
			xml.append("<template><name>" + templates[i] + "</name><location id=\"" + templates[i] + "_0\"><name>" + templates[i + 1]
					+ "</name></location><init ref=\"" + templates[i] + "_0\"/></template>");
			system += templates[i] + (i + 2 < templates.length ? ", " : ";");
		}
		File file = new File(folder.getRoot(), fileName);
		FileWriter writer = new FileWriter(file);
		writer.write(xml + "<system>" + system + "</system></nta>");
		writer.close();
		return file.getPath();
	}
}
