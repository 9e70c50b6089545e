/*
 * Holds one parsed UPPAAL model as a JDOM document and merges more model files into it. The
 * constructor parses the base file. Each addFileToResultingXml call parses another file and
 * appends its declaration text, clones its templates and appends its system text into the base.
 * The XPath accessors then query or prune the merged tree, and writeResultingXmlToFile serializes
 * it, so merges build up in call order.
 */
package com.rendalor.modelcombiner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class UppaalXmlProcessor {

	private static final String DECLARATIONS_XML_ELEMENT_NAME = "declaration";
	private static final String TEMPLATE_XML_ELEMENT_NAME = "template";
	private static final String SYSTEM_XML_ELEMENT_NAME = "system";
	
	private Document baseXmlDoc = null;
	/**
	 * Closed once parsed.
	 */
	FileInputStream fstreamBaseDoc = null;
	
	public UppaalXmlProcessor(String initialXmlDocLocation) throws JDOMException, IOException {
		File file = new File(initialXmlDocLocation);
		fstreamBaseDoc = new FileInputStream(file);
		SAXBuilder xmlBuilder = new SAXBuilder();
		// do not resolve external entities
		xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// The finally closes the stream whether or not build throws.
			baseXmlDoc = xmlBuilder.build(fstreamBaseDoc);
		} finally {
			fstreamBaseDoc.close();
		}
	}
	
	public void addFileToResultingXml(String xmlFileLocation) throws JDOMException, IOException {
			
		File file = new File(xmlFileLocation);
		FileInputStream fstream = new FileInputStream(file);
		
		SAXBuilder xmlBuilder = new SAXBuilder();
		// do not resolve external entities
		xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document newXmlDoc;
		try {
			newXmlDoc = xmlBuilder.build(fstream);
		} finally {
			fstream.close();
		}
		
		Element xmlUppaalNtaBaseDoc = baseXmlDoc.getRootElement();
		Element xmlUppaalNtaNewDoc = newXmlDoc.getRootElement();
		
		//do declaration stuff
		Element xmlUppaalDeclarationBaseDoc = xmlUppaalNtaBaseDoc.getChild(DECLARATIONS_XML_ELEMENT_NAME);
		Element xmlUppaalDeclarationNewDoc = xmlUppaalNtaNewDoc.getChild(DECLARATIONS_XML_ELEMENT_NAME);
		
		// A missing declaration on either side is created empty, so addDeclarations always
		// receives two elements and the base root gains a declaration child if it had none.
		if (xmlUppaalDeclarationBaseDoc == null)
		{
			xmlUppaalNtaBaseDoc.addContent(new Element(DECLARATIONS_XML_ELEMENT_NAME));
			xmlUppaalDeclarationBaseDoc = xmlUppaalNtaBaseDoc.getChild(DECLARATIONS_XML_ELEMENT_NAME);
		}
		
		if (xmlUppaalDeclarationNewDoc == null) {
			xmlUppaalNtaNewDoc.addContent(new Element(DECLARATIONS_XML_ELEMENT_NAME));
			xmlUppaalDeclarationNewDoc = xmlUppaalNtaNewDoc.getChild(DECLARATIONS_XML_ELEMENT_NAME);
		}
		
		// Declarations, then templates, then systems are merged; the new document is only read
		// from, since its templates are cloned rather than moved.
		this.addDeclarations(xmlUppaalDeclarationBaseDoc, xmlUppaalDeclarationNewDoc);
		
		List<Element> xmlUppaalTemplates = xmlUppaalNtaNewDoc.getChildren(TEMPLATE_XML_ELEMENT_NAME);
		this.addTemplates(xmlUppaalNtaBaseDoc, xmlUppaalTemplates);
		
		List<Element> xmlUppaalSystems = xmlUppaalNtaNewDoc.getChildren(SYSTEM_XML_ELEMENT_NAME);
		this.addSystems(xmlUppaalNtaBaseDoc, xmlUppaalSystems);
	}
	
	public void writeResultingXmlToFile(String outputLoc) throws IOException, JDOMException, InterruptedException {		
		XMLOutputter xmlOutputter = new XMLOutputter();
		// UTF-8, the encoding XMLOutputter declares in the XML header.
		Writer fWriter = new OutputStreamWriter(new FileOutputStream(outputLoc), "UTF-8");
		xmlOutputter.output(baseXmlDoc, fWriter);
        
        fWriter.flush();
        fWriter.close();
	}

	

	
	private void addDeclarations(Element xmlUppaalDeclarationBaseDoc, Element xmlUppaalDeclarationNewDoc)
	{	
		String baseDocContent = "";
		String newDocContent = "";
		
		if (xmlUppaalDeclarationBaseDoc != null)
			baseDocContent = xmlUppaalDeclarationBaseDoc.getText();
		
		if (xmlUppaalDeclarationNewDoc != null)
			newDocContent = xmlUppaalDeclarationNewDoc.getText();
		
		// getText reads only direct text children, and the result replaces all base content with
		// one Text node; base "int a;" and new "int b;" give "int a;int b;" with no separator.
		Text declarationContent = new Text(baseDocContent + newDocContent);
		xmlUppaalDeclarationBaseDoc.setContent(declarationContent);
	}
	
	private void addTemplates(Element xmlUppaalNtaBaseDoc, List<Element> xmlUppaalTemplates)
	{			
		for(Element uppaaltemplate : xmlUppaalTemplates) {
			//add templates
			xmlUppaalNtaBaseDoc.addContent(2, (Element) uppaaltemplate.clone());
		}
	}

	
	
	private void addSystems(Element xmlUppaalNtaBaseDoc, List<Element> xmlUppaalSystems)
	{	
		// The base system text comes first, then the text of every system element of the new file,
		// joined with no separator.
		String baseSystem = xmlUppaalNtaBaseDoc.getChild(SYSTEM_XML_ELEMENT_NAME).getText();
		String systems = "";
		
		for(Element uppaalSystem : xmlUppaalSystems) {
			systems += uppaalSystem.getText();
		}
		
		Text systemContent = new Text(baseSystem + systems);
		
		xmlUppaalNtaBaseDoc.getChild(SYSTEM_XML_ELEMENT_NAME).setContent(systemContent);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
	   fstreamBaseDoc.close();
	}
	
	public List<Element> getAllLocations() throws JDOMException {
		
		// Selects every location element at any depth of the merged tree.
		XPath xpath = XPath.newInstance("//location");
		return  (List<Element>) xpath.selectNodes(baseXmlDoc);
	}
	
	public List<Element> getAllTemplates() throws JDOMException {
		
		XPath xpath = XPath.newInstance("//template");
		return  (List<Element>) xpath.selectNodes(baseXmlDoc);
	}
	
	public void removeTemplate(String templateName) throws JDOMException {
			
		// Every template whose name child text equals templateName is detached, so duplicates are
		// all removed; no match leaves the tree unchanged.
		for(Element template : this.getAllTemplates())
		{
			if (template.getChild("name").getValue().equals(templateName))
				template.detach();
		}	
	}
	
	public Element getDeclaration() throws JDOMException {

		// Selects system elements, not declaration ones: the first system element in document
		// order is returned, and get(0) throws IndexOutOfBoundsException when there is none.
		XPath xpath = XPath.newInstance("//system");
		return (Element) xpath.selectNodes(baseXmlDoc).get(0);
	}
	
}
