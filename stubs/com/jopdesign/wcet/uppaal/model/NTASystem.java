// Stand-in for JOP's WCET tool UPPAAL model library (com.jopdesign.wcet.uppaal.model), which no
// package registry serves. A network of timed automata: global declarations, templates by name
// and the system line; toXML() gives it in UPPAAL's XML format (no DOCTYPE).
package com.jopdesign.wcet.uppaal.model;

import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NTASystem {

	private StringBuilder declaration = new StringBuilder();
	private LinkedHashMap<String, Template> templates = new LinkedHashMap<String, Template>();
	private String system = "";

	/** The name is not part of UPPAAL's format and is not written. */
	public NTASystem(String name) {
	}

	public void addTemplate(Template template) throws DuplicateKeyException {
		if (templates.containsKey(template.getId()))
			throw new DuplicateKeyException("Template " + template.getId() + " already exists");
		templates.put(template.getId(), template);
	}

	public Template getTemplate(String name) {
		return templates.get(name);
	}

	public void appendDeclaration(String text) {
		declaration.append(text);
		if (!text.endsWith("\n"))
			declaration.append("\n");
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public Document toXML() throws XmlSerializationException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new XmlSerializationException("Cannot create an XML document", e);
		}
		Element nta = doc.createElement("nta");
		doc.appendChild(nta);
		Element declarationElement = doc.createElement("declaration");
		declarationElement.setTextContent(declaration.toString());
		nta.appendChild(declarationElement);
		for (Template template : templates.values())
			nta.appendChild(template.toXML(doc));
		Element systemElement = doc.createElement("system");
		systemElement.setTextContent(system);
		nta.appendChild(systemElement);
		return doc;
	}
}
