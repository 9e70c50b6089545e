/*
 * Drives the same pipeline as the simple variant but models a different method of a different
 * project. Four tests each produce one XML model file. testCombineModels merges them into one
 * output file with the combiner. Because the combiner reads the other tests' output files, those
 * tests must have run first. The assertions compare true with true, so a test fails only if an
 * exception escapes.
 */
package com.rendalor.minepump;

import com.jopdesign.wcet.uppaal.model.DuplicateKeyException;
import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.XmlSerializationException;
import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.modelgenerator.HvmBuilder;
import com.rendalor.modelgenerator.Main;
import com.rendalor.modelgenerator.staticmodels.StaticModels;
import com.rendalor.uppaallayouter.UppaalLayouter;

import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.JDOMException;
import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;

public class MinepumpTest {
	
	@Test
	public void testHVMModel() {
		
		// HvmBuilder.main receives these entries positionally, and its last entry names the file
		// later read by testCombineModels.
		String args[] = {"../HVMMinepump/Debug/HVMMinepump.elf",
                "../HVMMinepump/src/",
                "/tmp/jvmmodel.xml"};
		HvmBuilder.main(args);
		Assert.assertEquals(true, true);

	}
	
	@Test
	public void testJBCModel() {
		// The method is given as class#name plus a JVM descriptor; ()V means no parameters and a
		// void return.
		String args[] = {
				"../Minepump/bin/",
				"minepump.PeriodicMethaneDetectionStep2#run()V",
				"../Minepump/src/",
				"/tmp/jbcmodel.xml"
		};
		
		Main.main(args);
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testHardwareModel() throws DuplicateKeyException, XmlSerializationException, IOException, JDOMException, InterruptedException, TransformerException {
		
		// The generated system becomes a DOM document, which the layouter replaces with a layouted
		// copy before serialisation.
		NTASystem system = StaticModels.getMetamocAVRModel("assembly");
		Document doc = system.toXML();
		UppaalLayouter layouter = new UppaalLayouter(doc);
		doc = layouter.getLayoutedXmlW3Document();
		
		//Write model to a file
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();

		Source src = new DOMSource(doc);
		
		System.out.println("Starting the XML file creation");

		
		Result dest = new StreamResult("/tmp/hardwaremodel.xml");
		aTransformer.transform(src, dest);
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testStaticJVMModel() throws DuplicateKeyException, XmlSerializationException, IOException, JDOMException, InterruptedException, TransformerException {
		// The static system is built from the opcode-mnemonic table in Constants plus three name
		// strings, then laid out and written like the hardware model.
		NTASystem system = StaticModels.getStaticJvmSystem(Constants.HVM_JBC_OPCODE_MNEMONICS, "handle", "jvm", "assembly");
		Document doc = system.toXML();
		
		UppaalLayouter layouter = new UppaalLayouter(doc);
		doc = layouter.getLayoutedXmlW3Document();
		
		//Write model to a file
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();

		Source src = new DOMSource(doc);
		
		System.out.println("Starting the XML file creation");

		
		// This file is the third input listed in testCombineModels.
		Result dest = new StreamResult("/tmp/staticjvmmodel.xml");
		aTransformer.transform(src, dest);
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testCombineModels() {
		String args[] = {
			"/tmp/jvmmodel.xml",
			"/tmp/jbcmodel.xml",
			"/tmp/staticjvmmodel.xml",
			"/tmp/hardwaremodel.xml",
			"-o",
			"/tmp/combined.xml"
		};
		
		// The "-o" flag precedes the output path; the four earlier entries are the model files
		// written by the other tests.
		com.rendalor.modelcombiner.Main.main(args);
		Assert.assertEquals(true, true);
		
	}

}
