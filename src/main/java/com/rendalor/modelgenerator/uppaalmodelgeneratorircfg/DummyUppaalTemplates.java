/*
 * Builds placeholder timing templates that answer the handshakes sent by method templates. The JVM
 * template receives each <identifier>_execute, picks a branch by the shared instruction variable
 * and spends exactly one time unit before going back to Idle. The hardware templates, one per
 * instruction name, wait for an invoke_instruction_ channel, emit three fetch! steps with fixed
 * mnemonics, and then send the matching return_instruction_ channel.
 */
package com.rendalor.modelgenerator.uppaalmodelgeneratorircfg;

import com.jopdesign.wcet.uppaal.model.Location;
import com.jopdesign.wcet.uppaal.model.Template;
import com.jopdesign.wcet.uppaal.model.Transition;
import com.rendalor.cfggenerators.constants.Constants;

import java.util.ArrayList;
import java.util.Arrays;

public class DummyUppaalTemplates {

	/**
	 * The decode location is committed, so the guarded choice on <identifier>_instruction is made
	 * without delay. Each branch resets time, holds under the invariant time<=1 and leaves at
	 * time==1, which fixes every bytecode at one unit. Guards compare against
	 * <IDENTIFIER>_<MNEMONIC> constants, which UppaalModelGenerator declares from its own mnemonic
	 * array.
	 */
	public static Template getDummyJvmUppaalTemplate(String uniqueIdentifier) {

		Template template = new Template("DummyVMMetamocStyle", Arrays.asList(""));

		Location initLoc = new Location("Idle");
		template.setInitialLocation(initLoc);

		// The clock is declared in the template, so each instance keeps its own time.
		template.appendDeclaration("clock time;");

		Location executionLoc = new Location("AnalyseAndDecodeJBC");
		executionLoc.setCommited();
		Transition initToExecutionTrans = new Transition(initLoc, executionLoc);
		// This receive pairs with the execute! sent on every instruction step of BasicBlockModel,
		// giving one decode per modelled instruction.
		initToExecutionTrans.getAttrs().setSync(uniqueIdentifier + "_execute?");

		template.addLocation(executionLoc);
		template.addTransition(initToExecutionTrans);

		// one location per bytecode, each taking exactly one time unit; opcode 186 is skipped
		for (int opcode = 0; opcode < 203; opcode++) {

			if (opcode != 186) {
				// generate transitions and locations
				Location bytecodeLoc = new Location("bytecode_" + Constants.JBC_OPCODE_MNEMONICS[opcode]);
				bytecodeLoc.setInvariant("time<=1");
				Transition bytecodeTrans = new Transition(executionLoc, bytecodeLoc);
				bytecodeTrans.getAttrs().appendGuard(uniqueIdentifier + "_instruction==" + uniqueIdentifier.toUpperCase()
						+ "_" + Constants.JBC_OPCODE_MNEMONICS[opcode].toUpperCase());
				bytecodeTrans.getAttrs().appendUpdate("time=0");
				Transition bytecodeReturnTrans = new Transition(bytecodeLoc, initLoc);
				bytecodeReturnTrans.getAttrs().appendGuard("time==1");

				template.addLocation(bytecodeLoc);
				template.addTransition(bytecodeTrans);
				template.addTransition(bytecodeReturnTrans);
			}
		}

		return template;
	}

	/**
	 * Each name other than "<illegal opcode>" yields a template named methodId followed by the
	 * name. The template starts on invoke_instruction_<methodId><NAME>? and sets
	 * <hwUniqueIdentifier>_instruction on each of three fetch! steps from AVR_OPCODE_MNEMONICS. It
	 * then sends return_instruction_<methodId><NAME>! to return to Idle.
	 */
	public static ArrayList<Template> getDummyHardwareTemplate(String[] instructionNames, String methodId,
			String hwUniqueIdentifier) {

		ArrayList<Template> templates = new ArrayList<Template>();

		for (String instruction : instructionNames) {

			if (!instruction.equals("<illegal opcode>")) {
				Template instructionTemplate = new Template(methodId + instruction, Arrays.asList(""));
				Location idle = new Location("Idle");
				instructionTemplate.setInitialLocation(idle);

				Location exec = new Location("Execute");
				Transition exectrans = new Transition(idle, exec);
				exectrans.getAttrs().setSync("invoke_instruction_" + methodId + instruction.toUpperCase() + "?");

				instructionTemplate.addLocation(exec);
				instructionTemplate.addTransition(exectrans);

				// Instruction 1
				Location hwInstruction1 = new Location(Constants.AVR_OPCODE_MNEMONICS[35]);
				Transition hwTrans1 = new Transition(exec, hwInstruction1);
				hwTrans1.getAttrs().setSync("fetch!");
				hwTrans1.getAttrs().appendUpdate(
						hwUniqueIdentifier + "_instruction=" + Constants.AVR_OPCODE_MNEMONICS[35].toUpperCase());

				instructionTemplate.addLocation(hwInstruction1);
				instructionTemplate.addTransition(hwTrans1);

				// Instruction 2
				Location hwInstruction2 = new Location(Constants.AVR_OPCODE_MNEMONICS[36]);
				Transition hwTrans2 = new Transition(hwInstruction1, hwInstruction2);
				hwTrans2.getAttrs().setSync("fetch!");
				hwTrans2.getAttrs().appendUpdate(
						hwUniqueIdentifier + "_instruction=" + Constants.AVR_OPCODE_MNEMONICS[36].toUpperCase());

				instructionTemplate.addLocation(hwInstruction2);
				instructionTemplate.addTransition(hwTrans2);

				// Instruction 3
				Location hwInstruction3 = new Location(Constants.AVR_OPCODE_MNEMONICS[37]);
				Transition hwTrans3 = new Transition(hwInstruction2, hwInstruction3);
				hwTrans3.getAttrs().setSync("fetch!");
				hwTrans3.getAttrs().appendUpdate(
						hwUniqueIdentifier + "_instruction=" + Constants.AVR_OPCODE_MNEMONICS[37].toUpperCase());

				instructionTemplate.addLocation(hwInstruction3);
				instructionTemplate.addTransition(hwTrans3);

				Transition returnTrans = new Transition(hwInstruction3, idle);
				returnTrans.getAttrs()
						.setSync("return_instruction_" + methodId + instruction.toUpperCase() + "!");

				instructionTemplate.addTransition(returnTrans);
				templates.add(instructionTemplate);
			}
		}

		return templates;
	}
}
