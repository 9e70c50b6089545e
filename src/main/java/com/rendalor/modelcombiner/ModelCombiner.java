/*
 * Parses the first path as the base model, then merges each later file into it in order; the array
 * must not be empty.
 */
package com.rendalor.modelcombiner;

import java.io.IOException;

import org.jdom.JDOMException;

public class ModelCombiner {
	
	public UppaalXmlProcessor combineModels(String[] xmlFilesPaths) throws InterruptedException, JDOMException, IOException {

		UppaalXmlProcessor xmlCombiner = new UppaalXmlProcessor(xmlFilesPaths[0]);
			
	
		for (int i = 1; i < xmlFilesPaths.length; i++)
			xmlCombiner.addFileToResultingXml(xmlFilesPaths[i]);
			
		return xmlCombiner;
		
	}
}
