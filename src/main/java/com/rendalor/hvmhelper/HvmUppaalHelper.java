/*
 * Extends UPPAAL models of the HVM so native calls can be modelled. appendNativeDeclarations gives
 * each native method a constant id from 1 upward, with NO_NATIVE as 0, and declares the
 * NATIVE_CALL variable. modifyInvokeTemplate routes each eicall transition of a template through a
 * committed location that branches on NATIVE_CALL, either to an invoke and return handshake for
 * one native method or straight on when it is NO_NATIVE.
 */
package com.rendalor.hvmhelper;

import com.jopdesign.wcet.uppaal.model.Location;
import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.Template;
import com.jopdesign.wcet.uppaal.model.Transition;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.modelgenerator.uppaalmodelgeneratorircfg.FQNameHelper;

import java.util.HashMap;
import java.util.LinkedList;

public class HvmUppaalHelper {
	public static void modifyInvokeTemplate(Template template, String[] nativeMethods, String methodIdentifier,HashMap<String, ControlFlowGraph> cfgs) throws Exception{
		boolean foundEiCall = false;
		
		//Need a copy of the transition list, otherwise we get concurrentModification exception
		LinkedList<Transition> copiedTransListQueue = new LinkedList<Transition>();
		for(Transition trans : template.getTransitions()){
			copiedTransListQueue.add(trans);
		}
		
		
		for(Transition trans : copiedTransListQueue){
			for(String update : trans.getAttrs().getUpdates()){
				// Matching is case-insensitive on the update text; each matching update adds its
				// own committed location and branches.
				if(update.toLowerCase().contains("eicall")){
					foundEiCall = true;
					Location extraLocation = new Location("nativeCall");
					extraLocation.setCommited();
					template.addLocation(extraLocation);
					Location oldTargetLocation = trans.getTarget();
					// The eicall transition now ends in the committed location, and every branch
					// from it leads back to the old target.
					trans.setTarget(extraLocation);
					for(String nativeMethod : nativeMethods){
						if(!cfgs.containsKey(nativeMethod)){
							System.out.println("Existing methods");
							for(String methodName : cfgs.keySet()){
								System.out.println(methodName);
							}
							throw new Exception("Could not find CFG for native method "+nativeMethod);
						}
						Location nativeMethodInvokeLocation = new Location("Native_"+nativeMethod);
						Transition nativeTransition = new Transition(extraLocation,nativeMethodInvokeLocation);
						// The guard compares NATIVE_CALL with the constant named after the method,
						// the one declared by appendNativeDeclarations.
						nativeTransition.getAttrs().appendGuard("NATIVE_CALL=="+nativeMethod);
						nativeTransition.getAttrs().setSync("invoke_"+methodIdentifier+"_"+FQNameHelper.getUppaalFriendlyName(nativeMethod)+"!");
						Transition nativeWaitTransition = new Transition(nativeMethodInvokeLocation,oldTargetLocation);
						// Returning resets NATIVE_CALL to NO_NATIVE, so the next pass takes the
						// no-native branch unless it is set again.
						nativeWaitTransition.getAttrs().appendUpdate("NATIVE_CALL=NO_NATIVE");
						nativeWaitTransition.getAttrs().setSync("return_"+methodIdentifier+"_"+FQNameHelper.getUppaalFriendlyName(nativeMethod)+"?");
						template.addLocation(nativeMethodInvokeLocation);
						template.addTransition(nativeTransition);
						template.addTransition(nativeWaitTransition);
					}
					Transition noNativeTrans = new Transition(extraLocation,oldTargetLocation);
					noNativeTrans.getAttrs().appendGuard("NATIVE_CALL==NO_NATIVE");
					template.addTransition(noNativeTrans);
				}
			}
		}
		if(!foundEiCall){
			throw new Exception("Did not find any EICALL");
		}
		
	}
	public static void appendNativeDeclarations(NTASystem uppaal, String[] nativeMethods) {
		int nextId = 1;
		for(String nativeMethod : nativeMethods){
			uppaal.appendDeclaration("const int "+nativeMethod+" = "+(nextId++)+";");
		}
		
		uppaal.appendDeclaration("const int NO_NATIVE = 0;");
		// nextId ends one past the last id, e.g. two methods give ids 1 and 2 and the range [0,3],
		// wide enough for every constant.
		uppaal.appendDeclaration("int[0,"+nextId+"] NATIVE_CALL = NO_NATIVE;");
	}
}
