/*
 * Builds one UPPAAL template per method from its control flow graph. It starts from a shell with
 * Idle, a committed Executing and a committed Return location, and Idle moves to Executing on the
 * method's invoke channel. It then adds every block's chain from BasicBlockModel and links the
 * chains along the graph's edges. Loop edges carry bounded counters, and blocks without successors
 * lead to Return, which sends the method's return channel and goes back to Idle. Native call names
 * found along the way are collected for the caller.
 */
package com.rendalor.modelgenerator.uppaalmodelgeneratorircfg;

import com.jopdesign.wcet.uppaal.model.Location;
import com.jopdesign.wcet.uppaal.model.Template;
import com.jopdesign.wcet.uppaal.model.Transition;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.ircfg.LoopInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MethodTemplate {

	private ControlFlowGraph cfg;
	private Template template;
	private Location executionLocation;
	private Location returnLocation;
	private String uppaalName;
	private String uniqueIdentifier;
	private ArrayList<String> nativeCalls;

	/**
	 * The fields are set before createTemplate because it reads cfg, uniqueIdentifier and
	 * nativeCalls. Inside it, createBasicTemplate must run before connectBasicBlockModels, since
	 * it assigns executionLocation and returnLocation.
	 */
	public MethodTemplate(String fqMethodName, ControlFlowGraph cfg, String uniqueIdentifier) throws Exception {
		this.cfg = cfg;
		this.uniqueIdentifier = uniqueIdentifier;
		setNativeCalls(new ArrayList<String>());
		template = createTemplate(fqMethodName, cfg);
	}

	public Template getTemplate() {
		return template;
	}

	private Template createTemplate(String fqMethodName, ControlFlowGraph cfg) throws Exception {

		Template template = createBasicTemplate(fqMethodName);

		// Models are stored by position in getBasicBlocks() but later looked up by block id, so
		// ids must equal positions.
		BasicBlockModel[] basicBlockModels = createUppaalModelForBasicBlocks();

		for (BasicBlockModel basicBlockModel : basicBlockModels) {

			// Adds one name per block that contains a native call, in block order; two blocks
			// calling the same native add it twice.
			if (basicBlockModel.isNativeCall()) {
				nativeCalls.add(basicBlockModel.getNativeCallName());
			}

			for (Location location : basicBlockModel.getLocations()) {
				template.addLocation(location);
			}

			for (Transition transition : basicBlockModel.getTransitions()) {
				template.addTransition(transition);
			}
		}

		connectBasicBlockModels(template, cfg, basicBlockModels);

		return template;
	}

	private void connectBasicBlockModels(Template template, ControlFlowGraph cfg, BasicBlockModel[] basicBlockModels)
			throws Exception {

		// Block 0 is the entry, and the committed Executing location moves straight into it, so
		// the graph needs at least one block.
		Transition executionTransition = new Transition(executionLocation, basicBlockModels[0].getIngoingLocation());
		template.addTransition(executionTransition);

		for (BasicBlock basicBlock : cfg.getBasicBlocks()) {

			Location outgoingLocation = basicBlockModels[basicBlock.getId()].getOutgoingLocation();

			for (Edge edge : basicBlock.getOutgoingEdges()) {
				Location incomingLocation = basicBlockModels[edge.getTarget().getId()].getIngoingLocation();

				Transition connectTransition = new Transition(outgoingLocation, incomingLocation);

				// Only one loop case is applied per edge, checked in the order back edge, exit,
				// entry.
				if (edge.isLoopIteration()) {
					String loopString = "loop_" + edge.getLoopIterationInfo().getId();
					int loopBound = edge.getLoopIterationInfo().getLoopBound();
					// A back edge is allowed only while its counter is below the bound. With bound
					// 10, the body can be entered again at most ten times; a bound of -1 (unbounded)
					// gives no guard.
					if (loopBound != -1)
						connectTransition.getAttrs().appendGuard(loopString + "<" + loopBound);
					connectTransition.getAttrs().appendUpdate(loopString + "++");

					// A bound of -1 gives an unbounded int.
					if (loopBound != -1)
						template.appendDeclaration("int[0," + loopBound + "] " + loopString + "=0;");
					else
						template.appendDeclaration("int " + loopString + "=0;");

				} else if (edge.isLoopExit()) {

					// For loop 4 with bound 3, the exit gets loop_4 == 3 and loop_4=0, so it is
					// taken only after exactly three back edges since the last reset.
					for (LoopInfo loopExitInfo : edge.getLoopExitInfo()) {
						String loopString = "loop_" + loopExitInfo.getId();
						// Exit is allowed only once the counter equals the bound exactly, at any
						// count for a bound of -1, and every loop being left has its counter reset.
						if (loopExitInfo.getLoopBound() != -1)
							connectTransition.getAttrs().appendGuard(loopString + " == " + loopExitInfo.getLoopBound());
						connectTransition.getAttrs().appendUpdate(loopString + "=0");
					}

				} else if (edge.isLoopEntry()) {
					// Resetting on entry makes a loop nested inside another start from zero on
					// every outer iteration.
					String loopString = "loop_" + edge.getLoopEntryInfo().getId();
					connectTransition.getAttrs().appendUpdate(loopString + "=0");

				}

				template.addTransition(connectTransition);
			}

			// A block with no successors ends the method by moving into Return.
			if (basicBlock.getOutgoingEdges().size() == 0) {

				Transition connectTransition = new Transition(outgoingLocation, returnLocation);
				template.addTransition(connectTransition);
			}
		}
	}

	private BasicBlockModel[] createUppaalModelForBasicBlocks() {

		BasicBlockModel[] models = new BasicBlockModel[cfg.getBasicBlocks().size()];

		for (int i = 0; i < cfg.getBasicBlocks().size(); i++) {
			models[i] = new BasicBlockModel(cfg.getBasicBlock(i), uniqueIdentifier);
		}

		return models;
	}

	private Template createBasicTemplate(String fqMethodName) {

		List<String> templateParameterList = Arrays.asList("");

		// The template gets the friendly name plus _T, while the invoke_/return_ channel names use
		// the friendly name without that suffix.
		uppaalName = FQNameHelper.getUppaalFriendlyName(fqMethodName) + "_T";

		Template template = new Template(uppaalName, templateParameterList);

		Location initialLocation = new Location("Idle");
		template.setInitialLocation(initialLocation);

		executionLocation = new Location("Executing");
		executionLocation.setCommited();
		template.addLocation(executionLocation);

		Transition initiateTransition = new Transition(initialLocation, executionLocation);
		initiateTransition.getAttrs().setSync("invoke_" + uniqueIdentifier + "_"
				+ FQNameHelper.getUppaalFriendlyName(fqMethodName) + "?");
		template.addTransition(initiateTransition);

		returnLocation = new Location("Return");
		returnLocation.setCommited();
		template.addLocation(returnLocation);

		Transition returnTransition = new Transition(returnLocation, initialLocation);
		returnTransition.getAttrs().setSync("return_" + uniqueIdentifier + "_"
				+ FQNameHelper.getUppaalFriendlyName(fqMethodName) + "!");
		template.addTransition(returnTransition);

		return template;
	}

	public String getUppaalName() {
		return uppaalName;
	}

	public void setNativeCalls(ArrayList<String> nativeCalls) {
		this.nativeCalls = nativeCalls;
	}

	public ArrayList<String> getNativeCalls() {
		return nativeCalls;
	}
}
