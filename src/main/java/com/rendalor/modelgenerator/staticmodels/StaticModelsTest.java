/*
 * Builds the MetamocAVR system with identifier "Assembly", turns it into a W3C DOM document, runs
 * the layouter on it, and writes the result to metamocAvr.xml in the working directory. There are
 * no assertions, so the test fails only if a step throws.
 */
package com.rendalor.modelgenerator.staticmodels;

import com.jopdesign.wcet.uppaal.model.DuplicateKeyException;
import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.XmlSerializationException;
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
import org.junit.Test;
import org.w3c.dom.Document;

public class StaticModelsTest {
	@Test
	public void testMetamocAvrModel() throws DuplicateKeyException, IOException, JDOMException, InterruptedException, XmlSerializationException, TransformerException{
		NTASystem system = StaticModels.getMetamocAVRModel("Assembly");
		Document doc = system.toXML();
		
		UppaalLayouter layouter = new UppaalLayouter(doc);
		doc = layouter.getLayoutedXmlW3Document();

		TransformerFactory tranFactory = TransformerFactory.newInstance();
		// A transformer made without a stylesheet copies the source unchanged, so this call just
		// serializes the DOM to the file.
		Transformer aTransformer = tranFactory.newTransformer();
		Source src = new DOMSource(doc);
		System.out.println("Starting the XML file creation");
		Result dest = new StreamResult("metamocAvr.xml");
		aTransformer.transform(src, dest);

	}
}
