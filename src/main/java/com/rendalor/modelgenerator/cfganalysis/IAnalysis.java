/*
 * Single-method contract each CFG analysis implements, failing with CfgAnalysisException.
 */
package com.rendalor.modelgenerator.cfganalysis;

public interface IAnalysis {
	public void conductAnalysis()throws CfgAnalysisException;
}
