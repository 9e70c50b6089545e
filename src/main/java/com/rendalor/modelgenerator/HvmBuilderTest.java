/*
 * Runs HvmBuilder on the example HVM ELF and checks both the UPPAAL model it writes and the CFG
 * pictures it draws into prettyprintedCfgs. The drawings folder is emptied and removed first, so
 * the final file count reflects this run only. Handler template names are derived from
 * Constants.HVM_JBC_OPCODE_MNEMONICS, so this test follows any change to that table.
 */
package com.rendalor.modelgenerator;

import static com.rendalor.testsupport.ModelFiles.captureOut;
import static com.rendalor.testsupport.ModelFiles.count;
import static com.rendalor.testsupport.ModelFiles.parse;
import static com.rendalor.testsupport.ModelFiles.text;

import com.rendalor.cfggenerators.constants.Constants;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The HVM model job: HvmBuilder on the example HVM, target/avr/hvm.elf.
 */
public class HvmBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A template per bytecode handler, the interpreter loop cut in two (the part before the eicall
	 * holding the inner loop that skips wide prefixes), the METAMOC interface, the natives branched
	 * to from the invoke handlers, every instruction constant declared and every CFG drawn.
	 */
	@Test(timeout = 300000)
	public void testHvmModel() throws Exception {
		// listFiles returns null when the folder does not exist, which the empty array covers;
		// delete then removes the folder itself, which only succeeds once it is empty.
		File drawings = new File("prettyprintedCfgs");
		for (File drawing : drawings.listFiles() == null ? new File[0] : drawings.listFiles()) {
			drawing.delete();
		}
		drawings.delete();
		final File modelFile = new File(folder.getRoot(), "hvm.xml");
		captureOut(new Runnable() {
			public void run() {
				HvmBuilder.main(new String[] {"target/avr/hvm.elf", ".", modelFile.getPath()});
			}
		});
		Node model = parse(modelFile);

		// Each legal HVM mnemonic must map to exactly one handler template, named by upper-casing
		// the mnemonic, e.g. iload_1 gives handleILOAD_1_OPCODE_T.
		for (String mnemonic : Constants.HVM_JBC_OPCODE_MNEMONICS) {
			if (!mnemonic.equals("<illegal opcode>")) {
				Assert.assertEquals(mnemonic, 1, count(model, "//template[name='handle" + mnemonic.toUpperCase() + "_OPCODE_T']"));
			}
		}
		for (String template : new String[] {"process_jbc_pre_T", "process_jbc_post_T", "METAMOCInterface"}) {
			Assert.assertEquals(template, 1, count(model, "//template[name='" + template + "']"));
			Assert.assertTrue(text(model, "/nta/system").contains(template));
		}
		// The whole interpreter loop must not remain as one template; the pre part must hold
		// exactly one guard containing <2.
		Assert.assertEquals(0, count(model, "//template[name='process_jbc_T']"));
		Assert.assertEquals(1, count(model, "//template[name='process_jbc_pre_T']/transition/label[@kind='guard' and contains(., '<2')]"));

		String declaration = text(model, "/nta/declaration");
		// The natives are numbered 1 and 2 in the order of NATIVE_METHODS.
		Assert.assertTrue(declaration.contains("const int org_welrozo_native_nativecall_i = 1;"));
		Assert.assertTrue(declaration.contains("const int org_welrozo_jni_nativemethod_i = 2;"));
		// Each invoke handler branches on NATIVE_CALL: a guard and an invoke_assembly_ send for
		// each native, plus a NO_NATIVE guard for ordinary calls.
		for (String invoke : new String[] {"INVOKEVIRTUAL", "INVOKESPECIAL", "INVOKESTATIC"}) {
			String template = "//template[name='handle" + invoke + "_OPCODE_T']/transition/label";
			for (String nativeMethod : Constants.NATIVE_METHODS) {
				Assert.assertTrue(count(model, template + "[.='NATIVE_CALL==" + nativeMethod + "']") > 0);
				Assert.assertTrue(count(model, template + "[.='invoke_assembly_" + nativeMethod + "!']") > 0);
			}
			Assert.assertTrue(count(model, template + "[.='NATIVE_CALL==NO_NATIVE']") > 0);
		}
		// Every constant assigned to assembly_instruction anywhere in the model must have a const
		// int declaration; labels without such an assignment are skipped.
		NodeList assignments = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//label[@kind='assignment']", model, XPathConstants.NODESET);
		for (int i = 0; i < assignments.getLength(); i++) {
			Matcher constant = Pattern.compile("assembly_instruction = (\\w+)").matcher(assignments.item(i).getTextContent());
			if (constant.find()) {
				Assert.assertTrue(constant.group(1), declaration.contains("const int " + constant.group(1) + " = "));
			}
		}

		Assert.assertTrue(new File(drawings, "process_jbc_post.png").isFile());
		// Expects two pictures per template, except METAMOCInterface; listFiles(File::isFile)
		// counts plain files only, so subfolders do not change the count.
		Assert.assertEquals(2 * count(model, "//template[name!='METAMOCInterface']"), drawings.listFiles(File::isFile).length);
	}
}
