package com.rendalor.cfggenerators;

import com.rendalor.ircfg.ControlFlowGraph;

import java.util.HashMap;

/**
 *	The main interface that each "frontend" (or generator in our case) of our tool
 *	must implement to be correctly "plugged-in" to our system
 */
public interface IIRCFGGenerators {

		/**
		 * Generates the control flow graphs of the analysed program.
		 *
		 * @return The CFGs of the program resulting from the analysis, keyed by method name
		 */
	public HashMap<String, ControlFlowGraph> generateIRCFG() throws Exception;
}
