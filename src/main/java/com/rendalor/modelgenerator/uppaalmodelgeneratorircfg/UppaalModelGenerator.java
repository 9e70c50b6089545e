/*
 * Builds the UPPAAL network for a whole program from a map of method names to control flow graphs.
 * Each graph becomes a MethodTemplate, and its invoke/return urgent channels are collected in a
 * set and declared globally. The system also declares one constant per usable instruction
 * mnemonic, plus the shared <identifier>_execute channel and <identifier>_instruction variable.
 * These globals are what BasicBlockModel writes and the dummy JVM template reads.
 * getInitialisationTemplate supplies a driver that starts main once and waits for it to return.
 */
package com.rendalor.modelgenerator.uppaalmodelgeneratorircfg;

import com.jopdesign.wcet.uppaal.model.Location;
import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.Template;
import com.jopdesign.wcet.uppaal.model.Transition;
import com.rendalor.ircfg.ControlFlowGraph;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UppaalModelGenerator {

	private HashMap<String, ControlFlowGraph> cfgMap;
	private String fqMainMethodName;
	private NTASystem uppaalSystem;
	/**
	 * Because this is a set, a channel line added twice is declared once, and its iteration order,
	 * like the HashMap key order, is unspecified.
	 */
	private HashSet<String> channels;
	private String uniqueIdentifier;
	private String[] instructionMnemonics;

	/**
	 * The system is built in the constructor's last line, which reads instructionMnemonics and
	 * uniqueIdentifier, so those must be assigned first.
	 */
	public UppaalModelGenerator(String fqMainMethodName, HashMap<String, ControlFlowGraph> cfgMap,
			String uniqueIdentifier, String[] instructionMnemonics) throws Exception {
		this.cfgMap = cfgMap;
		this.fqMainMethodName = fqMainMethodName;
		this.channels = new HashSet<String>();
		this.uniqueIdentifier = uniqueIdentifier;
		this.instructionMnemonics = instructionMnemonics;
		this.uppaalSystem = generateUppaalSystemMainMethod(fqMainMethodName, cfgMap);
	}

	public String getFqMainMethodName() {
		return fqMainMethodName;
	}

	public NTASystem getUppaalSystem() {
		return uppaalSystem;
	}

	// ------------ Generates a system with the main() method

	private NTASystem generateUppaalSystemMainMethod(String fqMainMethodName, HashMap<String, ControlFlowGraph> cfgMap)
			throws Exception {

		NTASystem system = new NTASystem(fqMainMethodName);

		String systemString = "system ";
		for (String fqMethodName : cfgMap.keySet()) {
			ControlFlowGraph cfg = cfgMap.get(fqMethodName);

			MethodTemplate methodTemplate = new MethodTemplate(fqMethodName, cfg, uniqueIdentifier);

			system.addTemplate(methodTemplate.getTemplate());

			channels.add("urgent chan invoke_" + uniqueIdentifier + "_"
					+ FQNameHelper.getUppaalFriendlyName(fqMethodName) + ";");
			channels.add("urgent chan return_" + uniqueIdentifier + "_"
					+ FQNameHelper.getUppaalFriendlyName(fqMethodName) + ";");
			systemString += "\n\t" + methodTemplate.getUppaalName() + ",";
		}

		for (String channel : channels) {
			system.appendDeclaration(channel);
		}

		// Each usable mnemonic becomes a constant equal to its index: with identifier jvm and
		// entry 3 being iconst_0, this declares const int JVM_ICONST_0 = 3.
		for (int i = 0; i < instructionMnemonics.length; i++) {

			if (!"<illegal opcode>".equals(instructionMnemonics[i])) {
				system.appendDeclaration("const int " + uniqueIdentifier.toUpperCase() + "_"
						+ instructionMnemonics[i].toUpperCase() + " = " + i + ";");
			}
		}

		system.appendDeclaration("urgent chan " + uniqueIdentifier + "_execute;");
		system.appendDeclaration("int " + uniqueIdentifier + "_instruction;");

		// Drops the final comma, so methods A and B give "system A_T, B_T;", and an empty map
		// turns "system " into "system;".
		systemString = systemString.substring(0, systemString.length() - 1) + ";";
		system.setSystem(systemString);

		return system;
	}

	/**
	 * The committed Idle location fires at once, calling initialise() and invoking main. The
	 * driver then waits in Executing for main's return, sends main_done! and stops in Terminate.
	 */
	public Template getInitialisationTemplate(String fqMainMethodName) {

		Template initialisationTemplate = new Template("initialisation_T", Arrays.asList(""));

		Location idleLocation = new Location("Idle");
		idleLocation.setCommited();
		initialisationTemplate.setInitialLocation(idleLocation);

		Location execLocation = new Location("Executing");
		initialisationTemplate.addLocation(execLocation);

		Location mainDoneLocation = new Location("Main_Done");
		initialisationTemplate.addLocation(mainDoneLocation);

		Location endLocation = new Location("Terminate");
		initialisationTemplate.addLocation(endLocation);

		Transition beginMainMethodTransition = new Transition(idleLocation, execLocation);
		beginMainMethodTransition.getAttrs().appendUpdate("initialise()");
		String channelString = FQNameHelper.getUppaalFriendlyName(fqMainMethodName);
		beginMainMethodTransition.getAttrs()
				.setSync("invoke_" + uniqueIdentifier + "_" + channelString + "!");
		channels.add("chan " + channelString + ";");

		initialisationTemplate.addTransition(beginMainMethodTransition);

		Transition endMainMethodTransition = new Transition(execLocation, mainDoneLocation);
		endMainMethodTransition.getAttrs()
				.setSync("return_" + uniqueIdentifier + "_" + channelString + "?");

		initialisationTemplate.addTransition(endMainMethodTransition);

		Transition endMetamocTransition = new Transition(mainDoneLocation, endLocation);
		endMetamocTransition.getAttrs().setSync("main_done!");

		initialisationTemplate.addTransition(endMetamocTransition);

		return initialisationTemplate;
	}
}
