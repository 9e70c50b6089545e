/*
 * Builds the static UPPAAL models with StaticModels, turns them into DOM documents with toXML and
 * checks them by XPath through the shared count and text helpers. The METAMOC test checks the
 * system line, declarations, ExecuteStage's invariant, committed location and transitions, and
 * that every id and reference is consistent. The JVM test checks the execute locations and one
 * opcode handler transition, and the last test expects a repeated template name to be refused.
 */
package com.rendalor.modelgenerator.staticmodels;

import static com.rendalor.testsupport.ModelFiles.count;
import static com.rendalor.testsupport.ModelFiles.text;

import com.jopdesign.wcet.uppaal.model.DuplicateKeyException;
import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.rendalor.cfggenerators.constants.Constants;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The static models as UPPAAL XML, written through NTASystem.toXML.
 */
public class StaticModelsXmlTest {

	/**
	 * XPath prefix that picks the ExecuteStage template by its name child; the assertions append
	 * paths below it.
	 */
	private static final String EXECUTE = "//template[name='ExecuteStage']";

	/**
	 * The hardware model keeps every declaration, location property and transition label that
	 * StaticModels sets, and every reference names a location of its own template.
	 */
	@Test
	public void testMetamocModel() throws Exception {
		Document model = StaticModels.getMetamocAVRModel("assembly").toXML();

		Assert.assertEquals("system FetchStage < ExecuteStage;", text(model, "/nta/system"));
		Assert.assertTrue(text(model, "/nta/declaration").contains("urgent chan main_done, fetch_done, execute_done;"));
		Assert.assertTrue(text(model, EXECUTE + "/declaration").contains("const int CYCLES_EICALL=4;"));
		Assert.assertTrue(text(model, EXECUTE + "/declaration").contains("if(instrtype[THIS] == ASSEMBLY_EICALL){"));
		Assert.assertEquals(1, count(model, EXECUTE + "/location/label[@kind='invariant' and .='x<=wait']"));
		Assert.assertEquals(1, count(model, EXECUTE + "/location[committed]"));
		Assert.assertEquals(1, count(model, EXECUTE + "/transition[label[@kind='synchronisation']='execute?' and label[@kind='assignment']='set_wait(), x=0']"));
		Assert.assertEquals(1, count(model, EXECUTE + "/transition[label[@kind='guard']='x==wait' and label[@kind='assignment']='clear(THIS)']"));
		Assert.assertEquals(5, count(model, "//template[name='FetchStage']/location"));

		// Location ids are unique across the whole document: any location whose id repeats an
		// earlier one would be counted here.
		Assert.assertEquals(0, count(model, "//location[@id = preceding::location/@id]"));
		// Each init, and each transition's source and target, must name a location of its own
		// template; the filtered count equals the full count only when none dangles.
		Assert.assertEquals(count(model, "//init"), count(model, "//init[@ref = ../location/@id]"));
		Assert.assertEquals(count(model, "//transition"), count(model, "//transition[source/@ref = ../location/@id and target/@ref = ../location/@id]"));
	}

	/**
	 * The static JVM model branches to one handler per HVM bytecode.
	 */
	@Test
	public void testStaticJvmModel() throws Exception {
		Document model = StaticModels.getStaticJvmSystem(Constants.HVM_JBC_OPCODE_MNEMONICS, "handle", "jvm", "assembly").toXML();

		Assert.assertEquals(201, count(model, "//location[starts-with(name, 'JVM_Execute_')]"));
		// The channel name is built from the "handle" prefix and the opcode name with _OPCODE,
		// under "invoke_assembly_".
		Assert.assertEquals(1, count(model, "//transition[label[@kind='guard']='jvm_instruction ==JVM_IADD' and label[@kind='synchronisation']='invoke_assembly_handleIADD_OPCODE!']"));
		Assert.assertEquals(3, count(model, "//location[committed]"));
	}

	@Test(expected = DuplicateKeyException.class)
	public void testTemplateNamesUnique() throws Exception {
		// The test passes whichever of the two addTemplate calls throws DuplicateKeyException.
		NTASystem system = StaticModels.getMetamocAVRModel("assembly");
		system.addTemplate(StaticModels.getMetamocInterfaceModel("assembly"));
		system.addTemplate(StaticModels.getMetamocInterfaceModel("assembly"));
	}
}
