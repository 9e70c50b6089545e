/*
 * Runs JopBuilder to write a JOP handler model, then checks it against JopWcetCalculator opcode by
 * opcode. An opcode with a WCET must get a template that declares that value, and one whose lookup
 * throws NotImplementedException must get none. The fixed pre and post processing automata and
 * their channels are checked last.
 */
package com.rendalor.modelgenerator;

import static com.rendalor.testsupport.ModelFiles.count;
import static com.rendalor.testsupport.ModelFiles.parse;
import static com.rendalor.testsupport.ModelFiles.text;

import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.modelgenerator.jop.JopWcetCalculator;
import com.rendalor.modelgenerator.jop.NotImplementedException;

import java.io.File;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

/**
 * The JOP handler model job: JopBuilder.
 */
public class JopBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One automaton per opcode with a known WCET, declaring its own opcode's WCET, and none for the
	 * others; the pre and post processing automata, with their channels, in the system.
	 */
	@Test
	public void testHandlerModel() throws Exception {
		File modelFile = new File(folder.getRoot(), "jop.xml");
		JopBuilder.main(new String[] {modelFile.getPath()});
		Node model = parse(modelFile);

		String system = text(model, "/nta/system");
		// Walks every slot of the JBC table, including breakpoint and the impdep opcodes, and
		// skips only the illegal ones.
		for (short opcode = 0; opcode < Constants.JBC_OPCODE_MNEMONICS.length; opcode++) {
			String mnemonic = Constants.JBC_OPCODE_MNEMONICS[opcode];
			String template = "handle" + mnemonic.toUpperCase() + "_OPCODE_T";
			if (mnemonic.equals("<illegal opcode>")) {
				continue;
			}
			try {
				// The outcome of getWCET decides the expectation: a value requires, e.g., const
				// int arraylength_wcet = 7; in the template's declaration, while a
				// NotImplementedException requires that no template exist.
				int wcet = JopWcetCalculator.getWCET(opcode);
				Assert.assertTrue(mnemonic, text(model, "//template[name='" + template + "']/declaration").contains("const int " + mnemonic + "_wcet = " + wcet + ";"));
				Assert.assertTrue(system.contains(template));
			} catch (NotImplementedException e) {
				Assert.assertEquals(mnemonic, 0, count(model, "//template[name='" + template + "']"));
			}
		}
		// Two fixed spot checks that do not depend on the calculator: arraylength costs 7, and
		// athrow has no handler.
		Assert.assertTrue(text(model, "//template[name='handleARRAYLENGTH_OPCODE_T']/declaration").contains("arraylength_wcet = 7;"));
		Assert.assertEquals(0, count(model, "//template[name='handleATHROW_OPCODE_T']"));
		for (String part : new String[] {"pre", "post"}) {
			Assert.assertEquals(1, count(model, "//template[name='process_jbc_" + part + "_T']"));
			Assert.assertTrue(system.contains("process_jbc_" + part + "_T"));
			// Each part also needs its urgent return channel declared in the global declaration.
			Assert.assertTrue(text(model, "/nta/declaration").contains("urgent chan return_assembly_process_jbc_" + part + ";"));
		}
	}
}
