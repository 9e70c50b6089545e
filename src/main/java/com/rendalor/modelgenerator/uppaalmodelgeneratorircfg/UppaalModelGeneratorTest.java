/*
 * Tests the pipeline that turns one Java method into an UPPAAL timed-automata model. Each test
 * builds IR control-flow graphs from the bytecode of a method named as "class#name(descriptor)",
 * runs the CFG analyses, and has UppaalModelGenerator build an NTASystem. It then adds extra
 * templates and declarations, serialises the system to a DOM document, lays it out and writes it
 * to an XML file in the working directory. Templates must be added and the system line edited
 * before toXML is called, or they are left out of the document. A test passes when no exception
 * escapes and its boolean flag is still true.
 */
package com.rendalor.modelgenerator.uppaalmodelgeneratorircfg;

import com.jopdesign.libgraph.cfg.GraphException;
import com.jopdesign.libgraph.struct.TypeException;
import com.jopdesign.wcet.uppaal.model.DuplicateKeyException;
import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.Template;
import com.jopdesign.wcet.uppaal.model.XmlSerializationException;
import com.rendalor.cfggenerators.JBCToIRCFG;
import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.ControlFlowGraphException;
import com.rendalor.modelgenerator.cfganalysis.CfgAnalysis;
import com.rendalor.modelgenerator.cfganalysis.CfgAnalysisException;
import com.rendalor.modelgenerator.staticmodels.StaticModels;
import com.rendalor.prettyprinter.AppConfig;
import com.rendalor.prettyprinter.IRCFGPrettyPrinter;
import com.rendalor.uppaallayouter.UppaalLayouter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;

public class UppaalModelGeneratorTest {

	@Test
	public void testClasspath() throws Exception {
		// The method key uses JVM descriptor syntax: "(I)I" is a method taking one int and
		// returning an int.
		String testMethod = "org.welrozo.SimpleProgram#TestMethod(I)I";
		
		//Generate cfg
		JBCToIRCFG cfggen = null;
		boolean cfggenStatus = true;

		// A failure here only clears the flag, so the assertion below fails the test before the
		// null cfggen can be used further down.
		try {
			cfggen = new JBCToIRCFG(testMethod, ".");


		} catch (Exception e) {
			cfggenStatus = false;
			e.printStackTrace();
		}

		Assert.assertTrue(cfggenStatus);

		//Generate uppaal model
		UppaalModelGenerator modelGenerator = null;
		
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		// The test sources directory is appended to the list from AppConfig before generateIRCFG
		// runs.
		sourcePaths.add("./resources/testappsrc/");

		HashMap<String, ControlFlowGraph> cfgMap = cfggen.generateIRCFG();

		// The analysis gets the result of a second generateIRCFG call, not cfgMap; the generator
		// below is given the map from the first call.
		CfgAnalysis cfgAnalysis = new CfgAnalysis(cfggen.generateIRCFG());
		cfgAnalysis.conductCfgAnalyses();

		// The same "jvm" string is also passed to the dummy JVM template, so the generated model
		// and that template share the name.
		modelGenerator  = new UppaalModelGenerator(
				testMethod,
				cfgMap,
				"jvm",
				Constants.JBC_OPCODE_MNEMONICS);

		NTASystem system = modelGenerator.getUppaalSystem();

		Template initTemplate = modelGenerator.getInitialisationTemplate(testMethod);

		system.addTemplate(initTemplate);
		system.appendDeclaration("clock globaltime;");
		// The system line ends in ';', so the last character is cut and the new id appended. For
		// example, "system A,B;" becomes "system A,B" and then "system A,B,Init;".
		system.setSystem(system.getSystem().substring(0, system.getSystem().length() - 1)
				+ "," + initTemplate.getId()
				+ ";");

		//Generate uppaal xml

		boolean uppaalToXml = true;
		try{

			//Add dummy templates
			system.addTemplate(DummyUppaalTemplates.getDummyJvmUppaalTemplate("jvm"));
			// The dummy template is fetched a second time just to read its id for the system line.
			system.setSystem(system.getSystem().substring(0, system.getSystem().length() - 1)
					+ "," + DummyUppaalTemplates.getDummyJvmUppaalTemplate("jvm").getId()
					+ ";");

			Document doc = system.toXML();
			UppaalLayouter layouter = new UppaalLayouter(doc);
			// The layouter returns a new laid-out document, and that document replaces the unlaid
			// one before saving. Several tests write to "uppaal.xml", so each run overwrites the
			// last.
			doc = layouter.getLayoutedXmlW3Document();
			saveXmlAsFile(doc, "uppaal.xml");


		} catch (Exception e) {
			uppaalToXml = false;
			e.printStackTrace();
		}

		Assert.assertTrue(uppaalToXml);

	}


	@Test
	public void testDynamicDispatch() throws Exception {
		String testMethod = "org.welrozo.dynamicdispatch.Main#main()V";

		//Generate CFG

		JBCToIRCFG cfggen = new JBCToIRCFG(testMethod, ".");

		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		sourcePaths.add("./resources/testappsrc/");

		HashMap<String, ControlFlowGraph> cfgMap = cfggen.generateIRCFG();

		IRCFGPrettyPrinter prettyPrinter = new IRCFGPrettyPrinter("hej.png");
		// CFG map keys use the same "class#name(descriptor)" form as the method under test; this
		// writes an image of one callee's graph.
		prettyPrinter.createVisualRepresentation(cfgMap.get("org.welrozo.dynamicdispatch.Animal#makeSound()Ljava/lang/String;"));

		CfgAnalysis cfgAnalysis = new CfgAnalysis(cfggen.generateIRCFG());
		cfgAnalysis.conductCfgAnalyses();

		//Generate __UppaalModel

		UppaalModelGenerator modelGenerator  = new UppaalModelGenerator(
				testMethod,
				cfgMap,
				"jvm",
				Constants.JBC_OPCODE_MNEMONICS);

		NTASystem system = modelGenerator.getUppaalSystem();

		// Generate __UppaalXml
		boolean uppaalToXml = true;
		try{

			//Add dummy templates
			system.addTemplate(DummyUppaalTemplates.getDummyJvmUppaalTemplate("jvm"));
			system.addTemplate(modelGenerator.getInitialisationTemplate(testMethod));
			// The initialisation template comes before the dummy JVM in the system line, so
			// "system A;" becomes "system A, Init, Jvm;".
			system.setSystem(system.getSystem().substring(0, system.getSystem().length() - 1)
					+ ", " + modelGenerator.getInitialisationTemplate(testMethod).getId()
					+ ", " + DummyUppaalTemplates.getDummyJvmUppaalTemplate("jvm").getId() + ";");

			Document doc = system.toXML();
			UppaalLayouter layouter = new UppaalLayouter(doc);
			doc = layouter.getLayoutedXmlW3Document();
			saveXmlAsFile(doc, "uppaal.xml");

		} catch (Exception e) {
			uppaalToXml = false;
			e.printStackTrace();
		}

		Assert.assertTrue(uppaalToXml);

	}

	@Test
	public void testGenerateDummyJVM() throws DuplicateKeyException, XmlSerializationException, TransformerException {

		// A minimal system with only the dummy JVM template, so that template's XML can be checked
		// by itself.
		NTASystem system = new NTASystem("dummyJVM");
		system.setSystem("system dummyJVM;");

		system.addTemplate(DummyUppaalTemplates.getDummyJvmUppaalTemplate("jvm"));

		Document doc = system.toXML();
		saveXmlAsFile(doc, "dummyJVM.xml");
	}



	/**
	 * TransformerFactory.newTransformer() with no stylesheet gives an identity transform, so the
	 * DOM is copied unchanged into the file. A relative path resolves against the working
	 * directory.
	 */
	private static void saveXmlAsFile(Document doc, String filepath) throws TransformerException {

		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();

		Source src = new DOMSource(doc);
		System.out.println("Starting the XML file creation");

		Result dest = new StreamResult(filepath);
		aTransformer.transform(src, dest);
	}


	@Test
	public void testStaticJvmWithHardware() throws DuplicateKeyException {

		String testMethod = "org.welrozo.SimpleProgram#TestMethod(I)I";
		
		//----------- Control Flowgraph generation ------------
		UppaalModelGenerator modelGenerator  = null;
		// Errors while building the CFGs or the generator are only printed here and do not change
		// uppaalToXml.
		try {
			ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
			sourcePaths.add("./resources/testappsrc/");
			
			JBCToIRCFG cfggen = new JBCToIRCFG(
					testMethod,
					".");

			HashMap<String, ControlFlowGraph> cfgMap = cfggen.generateIRCFG();
			
			CfgAnalysis cfgAnalysis = new CfgAnalysis(cfggen.generateIRCFG());
	        cfgAnalysis.conductCfgAnalyses();
	        
	        modelGenerator  = new UppaalModelGenerator(
	                testMethod,
	                cfgMap,
	                "jvm",
	                Constants.JBC_OPCODE_MNEMONICS);

		} catch (Exception e) {

			e.printStackTrace();
		}

		NTASystem system = modelGenerator.getUppaalSystem();
        Template initTemplate = modelGenerator.getInitialisationTemplate(testMethod);
        system.addTemplate(initTemplate);
        // globaltime is added as a global clock declaration next to the model's own declarations.
        system.appendDeclaration("clock globaltime;");
        system.setSystem(system.getSystem().substring(0, system.getSystem().length() - 1)
                + "," + initTemplate.getId()
                + ";");

        boolean uppaalToXml = true;
        try {
        	// The "handle" string given here is the same one used in the hardware templates and in
        	// the channel names declared below.
        	Template staticJvm = StaticModels.getStaticJvmTemplate(
                    Constants.JBC_OPCODE_MNEMONICS,
                    "handle", "jvm",
                    "assembly");
        	 
            system.addTemplate(staticJvm);
            system.setSystem(system.getSystem().substring(0, system.getSystem().length() - 1)
                    + "," + staticJvm.getId()
                    + ";");
             
            // Each hardware template for "avr" is added to the system; its id is not appended to
            // the system line.
            for(Template template :
                    DummyUppaalTemplates.getDummyHardwareTemplate(
                            Constants.JBC_OPCODE_MNEMONICS,
                            "handle",
                            "avr")){

                system.addTemplate(template);
            }
            for(String instruction: Constants.JBC_OPCODE_MNEMONICS) {
                // The "<illegal opcode>" entry contains '<' and a space, so it would not form a
                // valid channel name and is skipped.
                if (!instruction.equals("<illegal opcode>")) {

                    // One urgent invoke and return channel pair is declared for each mnemonic,
                    // named by prefix plus the upper-cased mnemonic; for example, "iadd" gives
                    // invoke_instruction_handleIADD and return_instruction_handleIADD.
                    system.appendDeclaration("urgent chan invoke_instruction_handle" + instruction.toUpperCase() + ";");
                    system.appendDeclaration("urgent chan return_instruction_handle" + instruction.toUpperCase() + ";");
                }
            }

            Document doc = system.toXML();
            UppaalLayouter layouter = new UppaalLayouter(doc);
            doc = layouter.getLayoutedXmlW3Document();
            saveXmlAsFile(doc, "uppaal.xml");
        } catch (Exception e) {
            uppaalToXml = false;
            e.printStackTrace();
        }

		Assert.assertTrue(uppaalToXml);
	}

	@Test
	public void testMultipleReturns() throws Exception {
		String testMethod = "org.welrozo.MultipleReturns#multipleReturns(I)I";
		
		// The whole pipeline runs in methodToUppaal, and the result is written to uppaal.xml.
		methodToUppaal(testMethod, "uppaal.xml");
	}


	@Test
	public void testBreakContinue() throws GraphException, TypeException, ControlFlowGraphException, CfgAnalysisException,  IOException, Exception {

		// Each method gets its own CFG, model and output file, so one failure does not overwrite
		// another's XML.
		methodToUppaal("org.welrozo.BreakAndContinue#breakExample(I)V", "break.xml");
		methodToUppaal("org.welrozo.BreakAndContinue#continueExample(I)V", "continue.xml");
		methodToUppaal("org.welrozo.BreakAndContinue#mixedExample(I)V", "mixed.xml");
	}

	@Test
	public void testInheritance() throws GraphException, TypeException, ControlFlowGraphException, CfgAnalysisException,  IOException, Exception {

		methodToUppaal("org.welrozo.Inheritance#invokeInheritedMethod()V", "inheritance.xml");
		// Runs the test program's own method in this JVM; any exception it throws propagates and
		// fails the test.
		new org.welrozo.Inheritance().invokeMethodCallingSuper();

	}
	
	@Test
	public void testNativeCall() throws GraphException, TypeException, ControlFlowGraphException, CfgAnalysisException,  IOException, Exception {

		methodToUppaal("org.welrozo.Native#call()V", "native.xml");
	}
	
	@Test
	public void testStdlibCall() throws GraphException, TypeException, ControlFlowGraphException, CfgAnalysisException,  IOException, Exception {

		methodToUppaal("org.welrozo.StdLib#call()V", "stdlib.xml");
	}

	/**
	 * Builds the CFGs, runs the analyses and creates the model outside the try, so errors there
	 * reach JUnit through the throws clause. Only failures while adding templates, serialising,
	 * laying out or saving are turned into the flag checked at the end.
	 */
	private void methodToUppaal(String testMethod, String uppaalFile) throws GraphException, TypeException,
			ControlFlowGraphException, CfgAnalysisException, Exception, IOException {
		
		JBCToIRCFG cfggen = new JBCToIRCFG(
				testMethod,
				".");
		
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		sourcePaths.add("./resources/testappsrc/");

		HashMap<String, ControlFlowGraph> cfgMap = cfggen.generateIRCFG();

		CfgAnalysis cfgAnalysis = new CfgAnalysis(cfggen.generateIRCFG());
        cfgAnalysis.conductCfgAnalyses();
        
        // Generate uppaal model
		UppaalModelGenerator modelGenerator  = new UppaalModelGenerator(
		        testMethod,
		        cfgMap,
		        "jvm",
		        Constants.JBC_OPCODE_MNEMONICS);
		
		NTASystem system = modelGenerator.getUppaalSystem();
		
        // Generate xml file
        boolean uppaalToXml = true;
        try {

	        //Add dummy templates to enable basic testing
	        system.addTemplate(DummyUppaalTemplates.getDummyJvmUppaalTemplate("jvm"));
	        
	        // The initialisation template is built for the same method key as the model, and the
	        // dummy JVM template is added before it.
	        system.addTemplate(modelGenerator.getInitialisationTemplate(testMethod));
	        system.appendDeclaration("clock globaltime;");
	        
	        // The trailing ';' is dropped, then the initialisation and dummy JVM ids are appended
	        // in that order and the ';' restored.
	        system.setSystem(system.getSystem().substring(
	        		0, system.getSystem().length() - 1)
	                + ", " + modelGenerator.getInitialisationTemplate(testMethod).getId()
	        		+ ", " + DummyUppaalTemplates.getDummyJvmUppaalTemplate("jvm").getId()
	                + ";");
	
	        Document doc = system.toXML();
	        UppaalLayouter layouter = new UppaalLayouter(doc);
	        doc = layouter.getLayoutedXmlW3Document();
	        
	        // Output goes to the caller-given file name, so each method in the break and continue
	        // test keeps its own XML.
	        saveXmlAsFile(doc, uppaalFile);
	    } catch (Exception e) {
	        uppaalToXml = false; // If not enabled by the end of the try, an error occured
	        e.printStackTrace();
	    }
	
	    Assert.assertTrue(uppaalToXml);
	}

}
