/*
 * Builds UPPAAL timed-automaton templates and whole systems out of the jopdesign model classes.
 * One builder makes a JVM dispatch automaton: it waits for an execute signal, does a
 * pre-interpretation handshake, branches to one location per instruction name, then does a
 * post-interpretation handshake. Another builds a two-stage fetch/execute pipeline system whose
 * execute stage waits a worst-case cycle count taken from Constants.AVR_INSTRUCTIONS. An interface
 * template links an outside execute signal to the pipeline's fetch channel. Channel and constant
 * names are built by joining strings with the identifier arguments, so partner templates must be
 * built with the same identifiers.
 */
package com.rendalor.modelgenerator.staticmodels;

import com.jopdesign.wcet.uppaal.model.DuplicateKeyException;
import com.jopdesign.wcet.uppaal.model.Location;
import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.Template;
import com.jopdesign.wcet.uppaal.model.Transition;
import com.rendalor.cfggenerators.constants.Constants;

import java.util.Arrays;

public class StaticModels {
	/**
	 * Builds the cycle Idle, ExecuteJBC, InitialiseInterpretationLoop, ChoseJBCImplementation, one
	 * per-instruction location, jbcFinish, CleanupInterpretationLoop and back to Idle. Every step
	 * waits on a channel handshake, "?" receiving and "!" sending.
	 */
	public static Template getStaticJvmTemplate(String[] instructionNames, String methodId, String jbcUniqueIdentifier, String hwUniqueIdentifier) {
		Template template = new Template("StaticJvm", Arrays.asList(""));

		Location idleLoc = new Location("Idle");
		template.setInitialLocation(idleLoc);

		Location executionLoc = new Location("ExecuteJBC");
		// A committed location must be left at once with no time passing, so the
		// pre-interpretation invoke follows the execute receive without delay.
		executionLoc.setCommited();
		template.addLocation(executionLoc);

		Transition execTransition = new Transition(idleLoc, executionLoc);
		// The channel name comes from the identifier, so "jbc" gives "jbc_execute?".
		execTransition.getAttrs().setSync(jbcUniqueIdentifier + "_execute?");
		template.addTransition(execTransition);

		Location initInterpretationLoc = new Location("InitialiseInterpretationLoop");
		template.addLocation(initInterpretationLoc);

		Transition initInterpretationTrans = new Transition(executionLoc, initInterpretationLoc);
		initInterpretationTrans.getAttrs().setSync("invoke_assembly_process_jbc_pre!");
		template.addTransition(initInterpretationTrans);

		Location choseJbcImplementationLoc = new Location("ChoseJBCImplementation");
		choseJbcImplementationLoc.setCommited();
		template.addLocation(choseJbcImplementationLoc);

		Transition waitInterpretationTrans = new Transition(initInterpretationLoc, choseJbcImplementationLoc);
		waitInterpretationTrans.getAttrs().setSync("return_assembly_process_jbc_pre?");
		template.addTransition(waitInterpretationTrans);

		Location jbcFinishLoc = new Location("jbcFinish");
		// Committed, so after an instruction returns, the post-interpretation invoke fires
		// straight away.
		jbcFinishLoc.setCommited();
		template.addLocation(jbcFinishLoc);

		Location cleanupInterpretationLoc = new Location("CleanupInterpretationLoop");
		template.addLocation(cleanupInterpretationLoc);

		Transition cleanupInterpretationTrans = new Transition(jbcFinishLoc, cleanupInterpretationLoc);
		cleanupInterpretationTrans.getAttrs().setSync("invoke_assembly_process_jbc_post!");
		template.addTransition(cleanupInterpretationTrans);

		Transition cleanupInterpretationWaitTrans = new Transition(cleanupInterpretationLoc, idleLoc);
		cleanupInterpretationWaitTrans.getAttrs().setSync("return_assembly_process_jbc_post?");
		template.addTransition(cleanupInterpretationWaitTrans);

		// Each name except the "<illegal opcode>" entry gets its own branch out of
		// ChoseJBCImplementation and back into jbcFinish.
		for (String instruction : instructionNames) {
			if (!instruction.equals("<illegal opcode>")) {
				Location newJbcLoc = new Location("JVM_Execute_" + instruction.toUpperCase());
				Transition newJbcTrans = new Transition(choseJbcImplementationLoc, newJbcLoc);
				// With jbcUniqueIdentifier "jbc" and instruction "iadd", the guard reads
				// "jbc_instruction ==JBC_IADD", so only the branch whose constant matches the
				// current instruction can be taken.
				newJbcTrans.getAttrs().appendGuard(jbcUniqueIdentifier + "_instruction ==" + jbcUniqueIdentifier.toUpperCase() + "_" + instruction.toUpperCase());
				// methodId is joined straight to the upper-cased instruction with no separator.
				// With hwUniqueIdentifier "hw" and methodId "m", this gives
				// "invoke_hw_mIADD_OPCODE!", and the return sync below uses the same middle part.
				newJbcTrans.getAttrs().setSync("invoke_" + hwUniqueIdentifier + "_" + methodId + instruction.toUpperCase() + "_OPCODE!");

				Transition jbcReturnTrans = new Transition(newJbcLoc, jbcFinishLoc);
				jbcReturnTrans.getAttrs().setSync("return_" + hwUniqueIdentifier + "_" + methodId + instruction.toUpperCase() + "_OPCODE?");

				template.addLocation(newJbcLoc);
				template.addTransition(newJbcTrans);
				template.addTransition(jbcReturnTrans);
			}
		}
		return template;
	}

	/**
	 * Wraps the dispatch template in a system that has it as the only process and adds four urgent
	 * channel declarations as global text.
	 */
	public static NTASystem getStaticJvmSystem(String[] instructionNames, String methodId, String jbcUniqueIdentifier, String hwUniqueIdentifier) throws DuplicateKeyException {
		NTASystem system = new NTASystem("StaticJvm");
		Template template = getStaticJvmTemplate(instructionNames, methodId, jbcUniqueIdentifier, hwUniqueIdentifier);
		system.addTemplate(template);
		system.appendDeclaration("urgent chan invoke_initialise_interpretation_loop;\n");
		system.appendDeclaration("urgent chan return_initialise_interpretation_loop;\n");
		system.appendDeclaration("urgent chan invoke_cleanup_interpretation_loop;\n");
		system.appendDeclaration("urgent chan return_cleanup_interpretation_loop;\n");
		system.setSystem("system StaticJvm;");
		return system;
	}
	
	
	/**
	 * Builds the fetch and execute stage templates and adds the shared pipeline declarations they
	 * refer to (stage constants, the instrtype and instradr arrays, the fetch and execute
	 * channels, move and clear).
	 */
	public static NTASystem getMetamocAVRModel(String uniqueIdentifier) throws DuplicateKeyException{
		NTASystem system = new NTASystem("MetamocAVR");
		Template templateFetchStage = StaticModels.getMetamocFetchTemplate();
		system.addTemplate(templateFetchStage);
		
		Template templateExecuteStage = StaticModels.getMetamocExecuteTemplate(uniqueIdentifier);
		system.addTemplate(templateExecuteStage);
		
		system.appendDeclaration(StaticModels.getMetamocSystemDeclarations());
		// In a UPPAAL system line, "<" sets process priority, so ExecuteStage takes priority over
		// FetchStage when both can move.
		system.setSystem("system FetchStage < ExecuteStage;");
		return system;
	}
	
	/**
	 * Returned as a template on its own and not added by getMetamocAVRModel. On "<id>_execute?" it
	 * copies "<id>_instruction" into the fetch slot, then sends fetch! to start the fetch stage.
	 */
	public static Template getMetamocInterfaceModel(String uniqueIdentifier){
		Template template = new Template("METAMOCInterface", Arrays.asList(""));
		
		Location idle = new Location("Idle");
		template.setInitialLocation(idle);
		
		Location exec = new Location("ExecuteMetamoc");
		template.addLocation(exec);
		
		Transition trans1 = new Transition(idle, exec);
		trans1.getAttrs().setSync(uniqueIdentifier + "_execute?");
		trans1.getAttrs().appendUpdate("instrtype[PIPELINE_FETCH_STAGE] = "+ uniqueIdentifier + "_instruction");
		template.addTransition(trans1);
		
		Transition trans2 = new Transition(exec, idle);
		trans2.getAttrs().setSync("fetch!");
		template.addTransition(trans2);
		
		return template;
		
	}
	
	/**
	 * Each pipeline array holds one slot per stage, indexed by the stage constants 0 and 1. move
	 * shifts an instruction from one slot to the next and resets the source slot to INSTR_NONE and
	 * INVALID_ADDRESS. bitwise_neg flips all 16 mask bits: 255 gives 65535 - 255 = 65280.
	 */
	private static String getMetamocSystemDeclarations(){
		String declarations = "typedef int[-1,131071] address;\n" +
				"typedef int[0,65535] register_mask;\n" +
				"const int INSTR_NONE=-1;\n" +
				"const int PIPELINE_STAGES = 2;\n" +
				"const int PIPELINE_FETCH_STAGE = 0;\n" +
				"const int PIPELINE_EXECUTE_STAGE = 1;\n" +
				"const address INVALID_ADDRESS = -1;\n" +
				"int instrtype[PIPELINE_STAGES];\n" +
				"address instradr[PIPELINE_STAGES];\n" +
				"address dataadr[PIPELINE_STAGES];\n" +
				"register_mask regread[PIPELINE_STAGES];\n" +
				"register_mask regwrite[PIPELINE_STAGES];\n" +
				"urgent chan fetch, execute;\n" +
				"urgent chan main_done, fetch_done, execute_done;\n" +
				"clock cyclecounter;void initialise(){\n" +
				"    int stage;\n" +
				"    for (stage = 0; stage < PIPELINE_STAGES; stage++) {\n" +
				"        instrtype[stage] = INSTR_NONE;\n" +
				"        instradr[stage] = INVALID_ADDRESS;\n" +
				"    }\n" +
				"}\n" +
				"void move(int from, int to){\n" +
				"    instrtype[to] = instrtype[from];\n" +
				"    instradr[to] = instradr[from];\n" +
				"    instrtype[from] = INSTR_NONE;\n" +
				"    instradr[from] = INVALID_ADDRESS;\n" +
				"}\n" +
				"void clear(int stage){\n" +
				"    instrtype[stage] = INSTR_NONE;\n" +
				"    instradr[stage] = INVALID_ADDRESS;\n" +
				"}\n" +
				"register_mask bitwise_neg(register_mask regmask){\n" +
				"    return 65535 - regmask;\n" +
				"}\n";
		return declarations;
	}
	
	/**
	 * All locations are unnamed. On fetch? the clock x is reset. The invariant x<=1 and the guard
	 * x==1 make the fetch last exactly one time unit, after which execute! hands the instruction
	 * to the execute stage. From the idle location, main_done? leads to sending fetch_done!.
	 */
	private static Template getMetamocFetchTemplate(){
		Template templateFetchStage = new Template("FetchStage", Arrays.asList(""));

		Location locFetchIdle = new Location("");
		templateFetchStage.setInitialLocation(locFetchIdle);
		
		Location locFetchWait = new Location("");
		templateFetchStage.addLocation(locFetchWait);
		locFetchWait.setInvariant("x<=1");
		
		Location locFetchExec = new Location("");
		templateFetchStage.addLocation(locFetchExec);
		
		Location locFetchMainDone = new Location("");
		templateFetchStage.addLocation(locFetchMainDone);
		
		Location locFetchDone = new Location("");
		templateFetchStage.addLocation(locFetchDone);

		Transition transFetch1 = new Transition(locFetchIdle, locFetchWait);
		transFetch1.getAttrs().setSync("fetch?");
		transFetch1.getAttrs().appendUpdate("x=0");
		templateFetchStage.addTransition(transFetch1);
		
		Transition transFetch2 = new Transition(locFetchWait, locFetchExec);
		transFetch2.getAttrs().appendGuard("x==1");
		templateFetchStage.addTransition(transFetch2);		

		Transition transFetch3 = new Transition(locFetchExec, locFetchIdle);
		transFetch3.getAttrs().setSync("execute!");
		// THIS and NEXT are this template's own constants, declared below as the fetch and execute
		// stage indexes, so the instruction moves from slot 0 to slot 1.
		transFetch3.getAttrs().appendUpdate("move(THIS,NEXT)");
		templateFetchStage.addTransition(transFetch3);
		
		Transition transFetch4 = new Transition(locFetchIdle, locFetchMainDone);
		transFetch4.getAttrs().setSync("main_done?");
		templateFetchStage.addTransition(transFetch4);
		
		Transition transFetch5 = new Transition(locFetchMainDone, locFetchDone);
		transFetch5.getAttrs().setSync("fetch_done!");
		templateFetchStage.addTransition(transFetch5);

		templateFetchStage.appendDeclaration("const int THIS = PIPELINE_FETCH_STAGE;\n" +
											"const int NEXT = PIPELINE_EXECUTE_STAGE;\n" +
											"clock x;");
		return templateFetchStage;
	}

	/**
	 * On execute?, set_wait picks the cycle count for the instruction in the execute slot and x is
	 * reset. The invariant x<=wait together with the guard x==wait keep the stage busy for exactly
	 * that many time units before clear(THIS) empties the slot.
	 */
	private static Template getMetamocExecuteTemplate(String uniqueIdentifier){
		Template templateExecute = new Template("ExecuteStage", Arrays.asList(""));

		Location locIdle = new Location("");
		templateExecute.setInitialLocation(locIdle);
		
		Location locWait = new Location("");
		locWait.setInvariant("x<=wait");
		templateExecute.addLocation(locWait);

		Location locDone = new Location("");
		// Committed, so no time passes once fetch_done? has been received.
		locDone.setCommited();
		templateExecute.addLocation(locDone);
		
		Transition trans1 = new Transition(locIdle, locWait);
		trans1.getAttrs().appendUpdate("set_wait()");
		trans1.getAttrs().appendUpdate("x=0");
		trans1.getAttrs().setSync("execute?");
		templateExecute.addTransition(trans1);
		
		Transition trans2 = new Transition(locWait, locIdle);
		trans2.getAttrs().appendUpdate("clear(THIS)");
		trans2.getAttrs().appendGuard("x==wait");
		templateExecute.addTransition(trans2);
		
		Transition trans3 = new Transition(locIdle, locDone);
		trans3.getAttrs().setSync("fetch_done?");
		templateExecute.addTransition(trans3);
		
		templateExecute.appendDeclaration("const int THIS = PIPELINE_EXECUTE_STAGE;\n" +
											"int wait;\n" +
											"clock x;\n");
		
		// Writes one constant per AVR instruction, so mnemonic "add" with a worst case of 1 gives
		// "const int CYCLES_ADD=1;".
		for(Constants.AVRInstruction avrInstr : Constants.AVR_INSTRUCTIONS){
			templateExecute.appendDeclaration("const int CYCLES_" + avrInstr.getMnemonic().toUpperCase() + "=" + avrInstr.getClockCyclesWorstCase() + ";");
		}
		
		templateExecute.appendDeclaration(getMetamocSetWaitMethod(uniqueIdentifier));
		return templateExecute;
	}
	
	/**
	 * Produces a set_wait function made of one if-block per AVR instruction. With identifier
	 * "Assembly" and mnemonic "add", a block reads "if(instrtype[THIS] == ASSEMBLY_ADD){ wait =
	 * CYCLES_ADD; return; }". The first match returns; if nothing matches, wait keeps its earlier
	 * value.
	 */
	private static String getMetamocSetWaitMethod(String uniqueIdentifier){
		String method = "void set_wait()\n"
				+ "{\n";
		
		for(Constants.AVRInstruction avrInstr : Constants.AVR_INSTRUCTIONS){
			method += "\t if(instrtype[THIS] == " + uniqueIdentifier.toUpperCase() + "_" + avrInstr.getMnemonic().toUpperCase() + "){\n" +
					"\t\t wait = CYCLES_" + avrInstr.getMnemonic().toUpperCase() + ";\n" +
					"\t\t return;\n" +
					"\t\n" +
					"}";
		}
		
		method += "}";
		return method;
	}
}
