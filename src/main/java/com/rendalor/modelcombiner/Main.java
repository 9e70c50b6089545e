package com.rendalor.modelcombiner;

import java.io.IOException;
import java.util.Arrays;

import org.jdom.JDOMException;

public class Main {

	private static String DEFAULT_OUTPUT_PATH = "./rendalorUppaalModel.xml";
	
	/**
	 * Needs at least two arguments. Model files are combined in the order given, and the first one
	 * serves as the base document. A model that cannot be read or a result that cannot be written
	 * exits with 1.
	 */
	public static void main(String[] argv) {
		
		String uppaalModelOutputPath = DEFAULT_OUTPUT_PATH;
		
		if (argv.length < 2) {
			System.out.println("Usage: java ModelCombiner <UPPAAL Model>* [-o Output UPPAAL model location]");
			return;
		}
		
		int outputPathSwitch = 0;
		String[] xmlFilePaths;
		// "-o" and its path must be the last two arguments. The path is read right after the
		// switch, and only the first length-2 entries are taken as model files.
		if ((outputPathSwitch = Arrays.asList(argv).indexOf("-o")) != -1) {
		
			uppaalModelOutputPath = argv[outputPathSwitch + 1];
			
			int xmlFilesNum = argv.length - 2;
			xmlFilePaths = new String[xmlFilesNum];
			
			//copy xml file locations to new array
			for (int i = 0; i < argv.length - 2; i++)
				xmlFilePaths[i] = argv[i];

		} else
			xmlFilePaths = argv;

		try {
			
			ModelCombiner modelCombiner = new ModelCombiner();
			ModelCleaner modelCleaner = new ModelCleaner();
			
			UppaalXmlProcessor xml = modelCombiner.combineModels(xmlFilePaths);
			// Cleaning runs on the combined document, so an opcode used in any input keeps its
			// handler template.
			xml = modelCleaner.cleanModels(xml);
			
			
			System.out.println("Template count: " + xml.getAllTemplates().size() + " ... and DONE!");
			xml.writeResultingXmlToFile(uppaalModelOutputPath);
			
		} catch (JDOMException e) {
			System.out.println("Exception occurred using JDOM");
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			System.out.println("An exception occurred regarding I/O");
			e.printStackTrace();
			System.exit(1);
		} catch (InterruptedException e) {
			System.out.println("An InterruptedException occurred");
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	

}
