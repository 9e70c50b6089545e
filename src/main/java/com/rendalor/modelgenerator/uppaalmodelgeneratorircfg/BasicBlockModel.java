/*
 * Turns one basic block into a chain of UPPAAL locations and transitions. The chain runs from a
 * begin location, through one location per instruction with a non-negative opcode, to a committed
 * end location. Each instruction step sends on <identifier>_execute and stores the instruction's
 * constant in <identifier>_instruction. A non-native call also waits for the callee's invoke and
 * return channels, while a native call only flags the model. MethodTemplate copies the two lists
 * into its template and links blocks only through the begin and end locations.
 */
package com.rendalor.modelgenerator.uppaalmodelgeneratorircfg;

import com.jopdesign.wcet.uppaal.model.Location;
import com.jopdesign.wcet.uppaal.model.Transition;
import com.rendalor.ircfg.BasicBlock;

import java.util.ArrayList;

public class BasicBlockModel {

	private Location ingoingLocation;
	private Location outgoingLocation;
	private ArrayList<Location> locations = new ArrayList<Location>();
	private ArrayList<Transition> transitions = new ArrayList<Transition>();
	private String uniqueIdentifier;
	/**
	 * Taken from the block-level native call name, so every native call inside one block records
	 * the same name.
	 */
	private String nativeCallName;
	private boolean nativeCall;

	public BasicBlockModel(BasicBlock basicBlock, String uniqueIdentifier) {

		this.uniqueIdentifier = uniqueIdentifier;

		ingoingLocation = new Location("BasicBlockBegin_ID" + basicBlock.getId());

		locations.add(ingoingLocation);

		Location currentLocation = ingoingLocation;
		int opcode = 0;
		for (int i = 0; i < basicBlock.getInstructions().size(); i++) {

			opcode = basicBlock.getInstructions().get(i).getOpcode();
			// Instructions with a negative opcode get no location or transition, so the index i
			// used in location names can skip numbers.
			if (opcode >= 0) {
				// For block 3 with identifier jvm, an iload at index 0 gives location
				// JVM_iload_ID3_0, plus a transition that sends jvm_execute! and sets
				// jvm_instruction = JVM_ILOAD, matching the constant UppaalModelGenerator
				// declares.
				Location bytecodeExecutingLocation = new Location(uniqueIdentifier.toUpperCase() + "_"
						+ basicBlock.getInstructions().get(i).getMnemonic() + "_ID" + basicBlock.getId() + "_" + i);
				Transition bytecodeExecutingTransition = new Transition(currentLocation, bytecodeExecutingLocation);
				bytecodeExecutingTransition.getAttrs().setSync(uniqueIdentifier + "_execute!");
				bytecodeExecutingTransition.getAttrs().appendUpdate(
						uniqueIdentifier + "_instruction = " + uniqueIdentifier.toUpperCase() + "_"
								+ basicBlock.getInstructions().get(i).getMnemonic().toUpperCase());

				locations.add(bytecodeExecutingLocation);
				transitions.add(bytecodeExecutingTransition);

				currentLocation = bytecodeExecutingLocation;

				// An invoke that is also native falls to the second branch, so it never waits on
				// invoke/return channels and only adds NATIVE_CALL to the step just created.
				if (basicBlock.getInstructions().get(i).isMethodinvoke()
						&& !basicBlock.getInstructions().get(i).isNativecall()) {
					currentLocation = generateMethodInvokeLocations(basicBlock, currentLocation, i);
				} else if (basicBlock.getInstructions().get(i).isNativecall()) {
					nativeCall = true;
					nativeCallName = FQNameHelper.getUppaalFriendlyName(basicBlock.getNativeCallName());
					bytecodeExecutingTransition.getAttrs().appendUpdate("NATIVE_CALL = "
							+ FQNameHelper.getUppaalFriendlyName(basicBlock.getNativeCallName().toLowerCase()));
				}
			}
		}

		// Committing the last location lets the step to the end location happen with no time
		// passing; for a block with no emitted instructions this commits the begin location
		// itself.
		currentLocation.setCommited();

		outgoingLocation = new Location("BasicBlockEnd_ID" + basicBlock.getId());
		outgoingLocation.setCommited();
		locations.add(outgoingLocation);

		Transition outgoingTransition = new Transition(currentLocation, outgoingLocation);
		transitions.add(outgoingTransition);
	}

	/**
	 * Sends on the callee's invoke channel, then waits to receive on its return channel, so the
	 * block pauses until that method's template reaches Return. The callee is looked up by
	 * instruction index in getMethodInvokeCfg(), and the return location is handed back so the
	 * chain continues from it.
	 */
	private Location generateMethodInvokeLocations(BasicBlock basicBlock, Location currentLocation, int instructionId) {

		Location methodInvokeLocation = new Location("Wait_for_method_invoke_ID" + basicBlock.getId() + "_" + instructionId);

		Transition methodInvokeTransition = new Transition(currentLocation, methodInvokeLocation);
		methodInvokeTransition.getAttrs()
				.setSync(FQNameHelper.getUppaalFriendlyName("invoke_" + uniqueIdentifier + "_" + basicBlock.getMethodInvokeCfg().get(instructionId).getMethodName()) + "!");

		locations.add(methodInvokeLocation);
		transitions.add(methodInvokeTransition);

		Location methodReturnLocation = new Location("Method_returned_ID" + basicBlock.getId() +"_"+ instructionId);

		Transition methodReturnTransition = new Transition(methodInvokeLocation, methodReturnLocation);
		methodReturnTransition.getAttrs().setSync(FQNameHelper.getUppaalFriendlyName("return_" + uniqueIdentifier + "_"+
						basicBlock.getMethodInvokeCfg().get(instructionId).getMethodName())+ "?");

		locations.add(methodReturnLocation);
		transitions.add(methodReturnTransition);

		return methodReturnLocation;
	}

	public Location getIngoingLocation() {
		return ingoingLocation;
	}

	public Location getOutgoingLocation() {
		return outgoingLocation;
	}

	public ArrayList<Location> getLocations() {
		return locations;
	}

	public ArrayList<Transition> getTransitions() {
		return transitions;
	}

	public void setNativeCallName(String nativeCallName) {
		this.nativeCallName = nativeCallName;
	}

	public String getNativeCallName() {
		return nativeCallName;
	}

	public void setNativeCall(boolean nativeCall) {
		this.nativeCall = nativeCall;
	}

	public boolean isNativeCall() {
		return nativeCall;
	}
}
