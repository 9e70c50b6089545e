package com.rendalor.uppaalprocessor;

import java.io.File;
import java.io.FileWriter;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UppaalProcessor on the verifyta stand-in of stubs/, which the build puts on the PATH.
 */
public class UppaalProcessorStandInTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The verifier's line about cyclecounter becomes the WCET line; a model it refuses gives no
	 * bound.
	 */
	@Test
	public void testWcetLine() throws Exception {
		File model = folder.newFile("model.xml");
		FileWriter writer = new FileWriter(model);
		writer.write("<nta><system>system a;</system></nta>");
		writer.close();

		Assert.assertEquals("WCET is: cyclecounter <= unknown (verifyta stand-in: no model checking)",
				new UppaalProcessor(model.getPath()).processUppaalModel());
		// With a missing model, the verifier prints no cyclecounter line, so only the prefix is
		// left.
		Assert.assertEquals("WCET is: ", new UppaalProcessor(new File(folder.getRoot(), "missing.xml").getPath()).processUppaalModel());
	}
}
