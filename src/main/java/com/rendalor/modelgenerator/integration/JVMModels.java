/*
 * These tests drive the model generators end to end, and each one writes an XML model file under
 * /tmp. testCombineModels reads four of those files and writes a combined model. It therefore
 * needs the HVM, JBC, static JVM and hardware tests to have already run, and JUnit does not fix
 * that order. Each test passes as long as no exception is thrown.
 */
package com.rendalor.modelgenerator.integration;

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

public class JVMModels {
	@Test
	public void testHVMModel(){
		// The arguments are the AVR ELF binary, the C source directory and the output model path,
		// in that order.
		String[] args = {"../helloWCET-C-AVR/Debug/helloWCET-C-AVR.elf",
				"../helloWCET-C-AVR/src/",
				"/tmp/jvmmodel.xml"};
		
		HvmBuilder.main(args);
		
		// This assertion always holds, so the test only fails if HvmBuilder.main throws.
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testJBCModel(){
		// The arguments are the class directory, the entry method as "class#method(descriptor)",
		// the source directory and the output path.
		String [] args = {"../helloWCET/bin/",
				"minepump.PeriodicMinepumpTaskHandler#waterLevelDetection()V",
				"../helloWCET/src/",
				"/tmp/jbcmodel.xml"};
		
		
		Main.main(args);
		
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testHardwareModel() throws DuplicateKeyException, XmlSerializationException, IOException, JDOMException, InterruptedException, TransformerException{
		// The argument "assembly" names the hardware model; it is reused below as the last
		// argument of getStaticJvmSystem.
		NTASystem system = StaticModels.getMetamocAVRModel("assembly");
		Document doc = system.toXML();
		
		//Do the uppaal layout
		UppaalLayouter layouter = new UppaalLayouter(doc);
		// The layouter returns a new document, and doc is reassigned so that the laid-out version,
		// not the raw one, is written.
		doc = layouter.getLayoutedXmlW3Document();
	
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		// A Transformer created with no stylesheet copies the DOM unchanged, so this only
		// serializes the document to the file.
		Transformer aTransformer = tranFactory.newTransformer();
		Source src = new DOMSource(doc);
		System.out.println("Starting the XML file creation");

		Result dest = new StreamResult("/tmp/hardwaremodel.xml");
			
		aTransformer.transform(src, dest);
		
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testStaticJVMModel() throws DuplicateKeyException, XmlSerializationException, IOException, JDOMException, InterruptedException, TransformerException{
		// The opcode mnemonic table selects which JVM instructions the static model covers, and
		// the three strings name its parts.
		NTASystem system = StaticModels.getStaticJvmSystem(
				Constants.HVM_JBC_OPCODE_MNEMONICS,
				"handle",
				"jvm",
				"assembly");
		Document doc = system.toXML();
		
		//Do the uppaal layout
		UppaalLayouter layouter = new UppaalLayouter(doc);
		doc = layouter.getLayoutedXmlW3Document();
	
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();
		Source src = new DOMSource(doc);
		System.out.println("Starting the XML file creation");

		Result dest = new StreamResult("/tmp/staticjvmmodel.xml");
			
		aTransformer.transform(src, dest);
		
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testStaticJVMModel_Tetasarts() throws DuplicateKeyException, XmlSerializationException, IOException, JDOMException, InterruptedException, TransformerException{
		NTASystem system = StaticModels.getStaticJvmSystem(
				Constants.HVM_JBC_OPCODE_MNEMONICS_TETASARTS,
				"handle",
				"jvm",
				"assembly");
		Document doc = system.toXML();
		
		//Do the uppaal layout
		UppaalLayouter layouter = new UppaalLayouter(doc);
		doc = layouter.getLayoutedXmlW3Document();
	
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();
		Source src = new DOMSource(doc);
		System.out.println("Starting the XML file creation");

		// This is the same path as in testStaticJVMModel, so whichever test runs last leaves its
		// model in the file.
		Result dest = new StreamResult("/tmp/staticjvmmodel.xml");
			
		aTransformer.transform(src, dest);
		
		Assert.assertEquals(true, true);
	}
	
	@Test
	public void testCombineModels(){
		// The four input models are positional, and "-o" marks the next argument as the output
		// file.
		String [] args = {"/tmp/jvmmodel.xml",
				"/tmp/jbcmodel.xml",
				"/tmp/staticjvmmodel.xml",
				"/tmp/hardwaremodel.xml",
				"-o","/tmp/combined.xml"};
		
		com.rendalor.modelcombiner.Main.main(args);
		Assert.assertEquals(true, true);
	}
	
	
}
