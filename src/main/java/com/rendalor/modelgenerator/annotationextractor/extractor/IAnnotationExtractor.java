package com.rendalor.modelgenerator.annotationextractor.extractor;

import com.rendalor.modelgenerator.annotationextractor.parser.Annotation;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Strategy Design Pattern implementation of an interface
 * defining different Retrieve Annotations classes.
 * 
 */
public interface IAnnotationExtractor {
	
	/**
	 * Returns the annotations found for the given line of the source file, which is relative to
	 * the configured source paths.
	 */
	public LinkedList<Annotation> retrieveAnnotations(String sourceFilePath, int lineNumber) throws IOException;
	
}
