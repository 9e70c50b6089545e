/*
 * Checked exception thrown when a CFG analysis fails, with the usual message and cause constructor
 * forms.
 */
package com.rendalor.modelgenerator.cfganalysis;

public class CfgAnalysisException extends Exception{

	public CfgAnalysisException() {
	}

	public CfgAnalysisException(String message) {
		super(message);
	}

	public CfgAnalysisException(String message, Throwable cause) {
		super(message, cause);
	}

	public CfgAnalysisException(Throwable cause) {
		super(cause);
	}

}
