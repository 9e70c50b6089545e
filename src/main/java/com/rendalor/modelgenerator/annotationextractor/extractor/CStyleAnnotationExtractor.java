/*
 * Implements IAnnotationExtractor by finding the source file among the configured source paths and
 * passing its reader, set back to the file start, together with the line number to
 * Parser.GetAnnotations.
 */
package com.rendalor.modelgenerator.annotationextractor.extractor;

import com.rendalor.modelgenerator.annotationextractor.file.FileFinder;
import com.rendalor.modelgenerator.annotationextractor.parser.Annotation;
import com.rendalor.modelgenerator.annotationextractor.parser.Parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * RetrieveAnnotations implementation
 * for C-Style annotations.
 *
 */
public class CStyleAnnotationExtractor implements IAnnotationExtractor {

	public CStyleAnnotationExtractor()	{	}

	@Override
	public LinkedList<Annotation> retrieveAnnotations(String sourceFilePath, int lineNumber) throws IOException {
		// A new FileFinder, and with it a new cache, is made on each call, so each call opens the
		// file again; a file missing from every source path ends in FileNotFoundException.
		FileFinder fileFinder = new FileFinder();
		Parser parser = new Parser();
		BufferedReader fileReader = fileFinder.find(sourceFilePath);
		return parser.GetAnnotations(fileReader, lineNumber);
	}
}
