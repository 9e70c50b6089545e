package com.rendalor.modelcombiner;

import com.rendalor.cfggenerators.constants.Constants;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ModelCleaner {
	
	/**
	 * Removes opcode handler templates that no location name refers to, and strips their names
	 * from the system text.
	 */
	public UppaalXmlProcessor cleanModels(UppaalXmlProcessor xml)
			throws JDOMException {
		
		//Remove unused JBC handlers
		
		//all used JBC that should not be removed
		LinkedList<String> usedOpcodes = new LinkedList<String>();
		
		//the pattern used to find used JBCs in the uppaal model
		Pattern jbcPattern = Pattern.compile("JVM_([a-zA-Z0-9_]+)_ID[0-9]");
		
		//find all used JBCs
		for(Element location : xml.getAllLocations())
		{
			String name = "";
			
			if (location.getChild("name") != null)
				name = location.getChild("name").getValue();
			
			Matcher matcher = jbcPattern.matcher(name);
            if (matcher.find()){
            	//okay this jbc is in use 
            	usedOpcodes.push(matcher.group(1));
            }			
		}
		
		Element declarationElement = xml.getDeclaration();
		String declaration = declarationElement.getValue();
		
		//remove unused JBCs
		for (String[] opcodeGroup : Constants.HVM_JBC_OPCODE_GROUPS) {
			boolean unUsedGroup = true;
			for (int i = 0; i < opcodeGroup.length; i++) {
				
				if (!usedOpcodes.contains(opcodeGroup[i]))
				{
					//the last opcode of a group is kept when an earlier opcode of the group is in use
					if (i != opcodeGroup.length-1 || unUsedGroup)
					{
						String templateName = "handle" + opcodeGroup[i].toUpperCase() + "_OPCODE_T";
						xml.removeTemplate(templateName);
						System.out.println("removing template: " + templateName);
						
						// A name is removed with the comma after it, or, listed last before ";",
						// with the comma before it.
						declaration = declaration.replace(templateName + ",", "")
								.replaceAll(",\\s*" + templateName + "\\s*;", ";");
					}
				}
				else
					unUsedGroup = false;
			}
		}
		
		declarationElement.setText(declaration);
		
		System.out.println("USED JBCs");
		for(String opcode : usedOpcodes)
			System.out.println(opcode);
		
		return xml;
	}
	
	
}
