/*
 * Checked exception raised when a graph or edge operation is refused.
 */
package com.rendalor.ircfg;

public class ControlFlowGraphException extends Exception {

	public ControlFlowGraphException(String message){
		super(message);
	}
}
