/*
 * Runs the processor on a test model and expects a cyclecounter bound of 8. This needs Linux and
 * verifyta, since otherwise the result is empty.
 */
package com.rendalor.uppaalprocessor;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class UppaalProcessorTest {

	@Test
	public void testExecution() throws IOException {
		UppaalProcessor processor = new UppaalProcessor("tests/com/rendalor/uppaalprocessor/uppaal.xml");
		String output = processor.processUppaalModel();
		System.out.println(output);
		Assert.assertEquals("WCET is: cyclecounter <= 8", output);
	}
}
