/*
 * Runs the model combiner's Main on UPPAAL models written to a temporary folder and checks the
 * combined XML through the ModelFiles helpers. The first test makes real inputs by running
 * HvmBuilder, the JBC model generator and StaticModels in that order, because the combiner needs
 * all three files. The second test writes tiny models by hand to check argument handling and the
 * default output path. Printed output is captured because the combiner reports removed templates
 * and used bytecodes there.
 */
package com.rendalor.modelcombiner;

import static com.rendalor.testsupport.ModelFiles.captureOut;
import static com.rendalor.testsupport.ModelFiles.count;
import static com.rendalor.testsupport.ModelFiles.parse;
import static com.rendalor.testsupport.ModelFiles.text;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.modelgenerator.HvmBuilder;
import com.rendalor.modelgenerator.staticmodels.StaticModels;

/**
 * The model combiner job.
 */
public class ModelCombinerTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so no model file
	 * outlives its test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Main on the models of the whole pipeline (HVM, JBC of SimpleProgram, static JVM): the result
	 * holds every declaration, template and system line; of the handlers it keeps those of
	 * the bytecodes a JBC location executes, and the last of each group in use; every channel that
	 * StaticJvm syncs on is declared.
	 */
	@Test
	public void testCombineAndClean() throws Exception {
		final File hvm = new File(folder.getRoot(), "hvm.xml");
		// The text captureOut returns is ignored here; only the model file the job writes matters.
		captureOut(new Runnable() {
			public void run() {
				HvmBuilder.main(new String[] {"target/avr/hvm.elf", ".", hvm.getPath()});
			}
		});
		final File jbc = new File(folder.getRoot(), "jbc.xml");
		captureOut(new Runnable() {
			public void run() {
				// Builds the JBC model of SimpleProgram.TestMethod from the compiled classes,
				// reading the annotated sources in resources/testappsrc for decrement's loop
				// bound.
				com.rendalor.modelgenerator.Main.main(new String[] {"target/classes", "org.welrozo.SimpleProgram#TestMethod(I)I", "resources/testappsrc", jbc.getPath()});
			}
		});
		File jvm = new File(folder.getRoot(), "jvm.xml");
		// The static JVM model is serialized directly from the DOM that toXML returns, using the
		// HVM opcode table so its handler names match those of the HVM model.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(
				StaticModels.getStaticJvmSystem(Constants.HVM_JBC_OPCODE_MNEMONICS, "handle", "jvm", "assembly").toXML()), new StreamResult(jvm));
		// args[4] is the -o target, which is parsed back once Main returns.
		final String[] args = {hvm.getPath(), jbc.getPath(), jvm.getPath(), "-o", new File(folder.getRoot(), "combined.xml").getPath()};
		String output = captureOut(new Runnable() {
			public void run() {
				Main.main(args);
			}
		});
		Node combined = parse(new File(args[4]));

		// ILOAD_1 and IINC are run by the JBC model, and ILOAD is kept as the last member of the
		// group that iload_1 belongs to; the pipeline templates must survive as well.
		for (String kept : new String[] {"handleILOAD_1_OPCODE_T", "handleILOAD_OPCODE_T", "handleIINC_OPCODE_T", "process_jbc_pre_T", "initialisation_T", "StaticJvm"}) {
			Assert.assertEquals(kept, 1, count(combined, "//template[name='" + kept + "']"));
		}
		// ILOAD_0 sits in a used group but is neither used nor last, and IDIV and NOP are never
		// run; each must be gone from the templates, named in the log, and absent from the system
		// line.
		for (String removed : new String[] {"handleILOAD_0_OPCODE_T", "handleIDIV_OPCODE_T", "handleNOP_OPCODE_T"}) {
			Assert.assertEquals(removed, 0, count(combined, "//template[name='" + removed + "']"));
			Assert.assertTrue(output.contains("removing template: " + removed));
			Assert.assertFalse(text(combined, "/nta/system").contains(removed + ","));
		}
		String declaration = text(combined, "/nta/declaration");
		// Declarations are joined in argument order with nothing between them, so the combined
		// text must equal HVM, then JBC, then JVM exactly.
		Assert.assertEquals(text(parse(hvm), "/nta/declaration") + text(parse(jbc), "/nta/declaration") + text(parse(jvm), "/nta/declaration"), declaration);
		// The system line keeps each input's system text in order: the JBC templates,
		// initialisation_T and the progress block, then the StaticJvm system.
		Assert.assertTrue(text(combined, "/nta/system").endsWith("METAMOCInterface;system \n\torg_welrozo_SimpleProgram_decrement_I_I_T,"
				+ "\n\torg_welrozo_SimpleProgram_TestMethod_I_I_T, initialisation_T;\nprogress {   pm;\n}system StaticJvm;"));
		// Takes the printed text from the USED JBCs header onward; each bytecode is on its own
		// line, hence the newlines around each name in the checks.
		String used = output.substring(output.indexOf("USED JBCs\n"));
		Assert.assertTrue(used.contains("\niinc\n") && used.contains("\niload_1\n") && !used.contains("Execute"));

		// Stripping the trailing ! or ? from each StaticJvm synchronisation label gives a channel
		// name, which must be declared as a plain chan, e.g. a label x! needs chan x; in the
		// declaration.
		NodeList syncs = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//template[name='StaticJvm']/transition/label[@kind='synchronisation']",
				combined, XPathConstants.NODESET);
		Assert.assertTrue(syncs.getLength() > 0);
		for (int i = 0; i < syncs.getLength(); i++) {
			String channel = syncs.item(i).getTextContent().replaceAll("[!?]$", "");
			Assert.assertTrue(channel, declaration.contains("chan " + channel + ";"));
		}
	}

	/**
	 * Fewer than two models print the usage; without -o the result goes to
	 * ./rendalorUppaalModel.xml, with an unused handler listed last taken out of the system line.
	 */
	@Test
	public void testUsageAndDefaultOutput() throws Exception {
		// Hand-written inputs: a holds only a_T, and b holds b_T plus a NOP handler that nothing
		// uses.
		final String a = model("a.xml", "a_T");
		final String b = model("b.xml", "b_T", "handleNOP_OPCODE_T");
		Assert.assertTrue(captureOut(new Runnable() {
			public void run() {
				Main.main(new String[] {a});
			}
		}).startsWith("Usage:"));

		// The file is deleted before and after the run, so a file left by another run cannot pass
		// the check and none stays in the working directory.
		File defaultOutput = new File("rendalorUppaalModel.xml");
		defaultOutput.delete();
		captureOut(new Runnable() {
			public void run() {
				Main.main(new String[] {a, b});
			}
		});
		// Two of the three templates remain: handleNOP_OPCODE_T, listed last in b's system line,
		// is dropped together with its name, leaving system b_T; with no trailing comma.
		Assert.assertEquals(2, count(parse(defaultOutput), "//template"));
		Assert.assertEquals("system a_T;system b_T;", text(parse(defaultOutput), "/nta/system"));
		defaultOutput.delete();
	}

	/**
	 * Writes a model of the templates, each with one location, in its system line.
	 */
	private String model(String fileName, String... templates) throws IOException {
		File file = new File(folder.getRoot(), fileName);
		FileWriter writer = new FileWriter(file);
		// Each model gets an empty declaration, so joining declarations adds nothing.
		writer.write("<nta><declaration></declaration>");
		for (String template : templates) {
			writer.write("<template><name>" + template + "</name><location id=\"" + template + "_0\"/><init ref=\"" + template + "_0\"/></template>");
		}
		// String.join separates the names with a comma and a space, e.g. system b_T,
		// handleNOP_OPCODE_T; which is the form the combiner edits when it drops a template.
		writer.write("<system>system " + String.join(", ", templates) + ";</system></nta>");
		writer.close();
		return file.getPath();
	}
}
