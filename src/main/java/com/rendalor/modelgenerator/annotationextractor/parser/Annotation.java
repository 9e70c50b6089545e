/*
 * Immutable pair of an annotation kind and its raw text value, as returned by the parser; the
 * value stays a String, such as "5".
 */
package com.rendalor.modelgenerator.annotationextractor.parser;

public class Annotation {
	
	public enum AnnotationType {LOOPBOUND, CALLTARGET};
	
	private final AnnotationType annoType;
	private final String annoValue;
	
	
	public Annotation(AnnotationType annoType, String annoValue) {
		this.annoType = annoType;
		this.annoValue  = annoValue;
	}
	
	public AnnotationType getAnnotationType(){return this.annoType;}

	public String getAnnotationValue(){return this.annoValue;}

}
