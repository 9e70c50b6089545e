/*
 * Writes an UPPAAL model of JOP bytecode timing to the file named by the first argument. Each
 * mnemonic in the JBC table that is not an illegal entry, and whose opcode JopWcetCalculator gives
 * a WCET for, gets one automaton. It waits on an invoke channel, spends exactly that many time
 * units executing, and answers on a return channel. Two zero-time automata for the pre- and
 * post-processing channels follow. Each automaton's channels are declared as global urgent
 * channels, and an instance is added to the system declaration before the model is written with a
 * pretty layout.
 */
package com.rendalor.modelgenerator;

import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.modelgenerator.jop.JopWcetCalculator;
import com.rendalor.modelgenerator.jop.NotImplementedException;

import uppaal.Automaton;
import uppaal.Declaration;
import uppaal.Location;
import uppaal.NTA;
import uppaal.Transition;
import uppaal.labels.Invariant;
import uppaal.labels.Synchronization;
import uppaal.labels.Update;

public class JopBuilder {

	public static void main(String[] args) {
		// The only argument used is the output file name; without one the program exits with 1.
		if (args.length < 1) {
			System.out.println("Usage: <targetName>");
			System.exit(1);
		}

		String targetFileName = args[0];
		NTA ntaSystem = new NTA();

			
	    // Opcode passed to getWCET. It advances in finally, so an unimplemented opcode still moves
	    // it on, and before continue on "<illegal opcode>" entries, so it stays the entry's index.
	    short jbcInsOpcode = 0;
		for(String jbcOpcodeMnemonic : Constants.JBC_OPCODE_MNEMONICS)
		{
			if(jbcOpcodeMnemonic.equals("<illegal opcode>"))
			{
				jbcInsOpcode++;
				continue;
			}
			
			try {
				
				// When getWCET throws NotImplementedException, nothing for that opcode is added to
				// the model: no automaton, no channels and no system instance.
				int jbcWcet = JopWcetCalculator.getWCET(jbcInsOpcode);
					
				// For a mnemonic abc this gives handleABC_OPCODE_T, and the channels below become
				// invoke_assembly_handleABC_OPCODE and return_assembly_handleABC_OPCODE.
				String autName = "handle" + jbcOpcodeMnemonic.toUpperCase() + "_OPCODE_T";
				Automaton jbcAutomaton = new Automaton(autName);
				
				String executionTimeClock ="jbcExecutionTime";
				
				String wcetJbcVar = jbcOpcodeMnemonic + "_wcet";
				// With a WCET of 5 for abc, the local declaration reads "clock jbcExecutionTime;
				// const int abc_wcet = 5;", giving each automaton its own clock.
				jbcAutomaton.setDeclaration(new Declaration("clock " + executionTimeClock + "; \nconst int " + wcetJbcVar + " = " + jbcWcet + ";"));
				                 
				Location idleLocation = new Location(jbcAutomaton, "Idle");
				jbcAutomaton.setInit(idleLocation);
			        
				Location execLocation = new Location(jbcAutomaton, "Executing_" + jbcOpcodeMnemonic.toUpperCase());
				Transition idleExecTrans = new Transition(jbcAutomaton, idleLocation, execLocation);
				String invokeChannelName = "invoke_assembly_handle" + jbcOpcodeMnemonic.toUpperCase() + "_OPCODE";
				Synchronization invokeSynchronisation = new Synchronization(invokeChannelName, Synchronization.SyncType.RECEIVER);
				idleExecTrans.setSync(invokeSynchronisation);
				
				Update resetExecTimeUpdate = new Update(executionTimeClock + " = 0");
				// The clock restarts at each invoke, so the invariant and guard below measure time
				// since the invoke.
				idleExecTrans.setUpdate(resetExecTimeUpdate);
				
				//to be sure -> set executionTime <= JBC_wcet for running in Executing_JBC
				execLocation.setInvariant(new Invariant(executionTimeClock + " <= " + wcetJbcVar));
				//edge from executing to finished returning JBC
				
				Location returnLocation = new Location(jbcAutomaton, "Return");
				// A committed location lets no time pass, so the return sync follows the finish at
				// once.
				returnLocation.setType(Location.LocationType.COMMITTED);
				
				Transition execReturnTrans = new Transition(jbcAutomaton, execLocation, returnLocation);
				// The invariant caps the clock at the WCET and this guard requires equality, so
				// the automaton leaves Executing exactly WCET time units after the invoke; the
				// update resets the clock again.
				execReturnTrans.setGuard(executionTimeClock + " == " + wcetJbcVar);
				execReturnTrans.setUpdate(resetExecTimeUpdate);
				
				//edge from finished to idle
				Transition returnIdletrans = new Transition(jbcAutomaton, returnLocation, idleLocation);
				String returnChannelName = "return_assembly_handle" + jbcOpcodeMnemonic.toUpperCase() + "_OPCODE";
				Synchronization returnSynchronisation = new Synchronization(returnChannelName, Synchronization.SyncType.INITIATOR);
				returnIdletrans.setSync(returnSynchronisation);
				
				ntaSystem.addAutomaton(jbcAutomaton);
				ntaSystem.getDeclarations().add(new Declaration("urgent chan " + invokeChannelName + ";"));
				ntaSystem.getDeclarations().add(new Declaration("urgent chan " + returnChannelName + ";"));
				ntaSystem.getSystemDeclaration().addSystemInstance(autName);
			}
			catch (NotImplementedException e) {
			
			}
			finally {
				jbcInsOpcode++;
			}
		}
			
		//ADD Preprocess automaton
		Automaton preprocessAut = new Automaton("process_jbc_pre_T");
		Location initLocPre = new Location(preprocessAut, "idle");
		preprocessAut.setInit(initLocPre);
		        
		Location execLocPre = new Location(preprocessAut, "exec");
		// A committed exec makes the pre-process invoke and return happen with no delay between
		// them.
		execLocPre.setType(Location.LocationType.COMMITTED);
		
		Transition idleExecTransPre = new Transition(preprocessAut, initLocPre, execLocPre);
		idleExecTransPre.setSync(new Synchronization("invoke_assembly_process_jbc_pre", Synchronization.SyncType.RECEIVER));
		
		Transition execIdleTransPre = new Transition(preprocessAut, execLocPre, initLocPre);
		execIdleTransPre.setSync(new Synchronization("return_assembly_process_jbc_pre", Synchronization.SyncType.INITIATOR));
		
		ntaSystem.addAutomaton(preprocessAut);
		ntaSystem.getDeclarations().add(new Declaration("urgent chan invoke_assembly_process_jbc_pre;"));
		ntaSystem.getDeclarations().add(new Declaration("urgent chan return_assembly_process_jbc_pre;"));
		ntaSystem.getSystemDeclaration().addSystemInstance("process_jbc_pre_T");
		
		//ADD Postprocess automaton
		Automaton postprocessAut = new Automaton("process_jbc_post_T");
		Location initLoc = new Location(postprocessAut, "idle");
		postprocessAut.setInit(initLoc);
		        
		Location execLoc = new Location(postprocessAut, "exec");
		// This is the same zero-time invoke and return shape as the pre-process automaton, on the
		// post-process channels.
		execLoc.setType(Location.LocationType.COMMITTED);
		
		Transition idleExecTrans = new Transition(postprocessAut, initLoc, execLoc);
		idleExecTrans.setSync(new Synchronization("invoke_assembly_process_jbc_post", Synchronization.SyncType.RECEIVER));
		
		Transition execIdleTrans = new Transition(postprocessAut, execLoc, initLoc);
		execIdleTrans.setSync(new Synchronization("return_assembly_process_jbc_post", Synchronization.SyncType.INITIATOR));
		
		ntaSystem.addAutomaton(postprocessAut);
		ntaSystem.getDeclarations().add(new Declaration("urgent chan invoke_assembly_process_jbc_post;"));
		ntaSystem.getDeclarations().add(new Declaration("urgent chan return_assembly_process_jbc_post;"));
		ntaSystem.getSystemDeclaration().addSystemInstance("process_jbc_post_T");
			
		System.out.println("writing to: " + targetFileName);
		ntaSystem.writePrettyLayoutModelToFile(targetFileName);
		System.out.println("finished");

	}

}
