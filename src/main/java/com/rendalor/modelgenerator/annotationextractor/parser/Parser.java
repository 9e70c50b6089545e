package com.rendalor.modelgenerator.annotationextractor.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the annotations written in the comments of a source line, in Java and C alike.
 */
public class Parser {

	/**
	 * The bound may be negative and is kept as the matched text; a line can hold several
	 * annotations, and each is added.
	 */
	private static final Pattern LOOPBOUND = Pattern.compile("@loopbound\\s*=\\s*(-?\\d+)");
	private static final Pattern COMMENT = Pattern.compile("//.*|/\\*.*?(\\*/|$)");

	/**
	 * Reads from the reader's position, taken to be the start of the file, up to the given line
	 * (1-based) and returns its loop bound annotations in source order; an empty list if it has
	 * none or the file is shorter.
	 */
	public LinkedList<Annotation> GetAnnotations(BufferedReader reader, int lineNumber) throws IOException {
		LinkedList<Annotation> annotations = new LinkedList<Annotation>();
		String line = null;
		// This consumes the reader up to and including the wanted line, so asking for another line
		// needs a fresh reader.
		for (int i = 0; i < lineNumber; i++) {
			line = reader.readLine();
			if (line == null) {
				return annotations;
			}
		}
		// Reached when lineNumber is 0 or less, because the loop then reads nothing.
		if (line == null) {
			return annotations;
		}
		Matcher comment = COMMENT.matcher(line);
		// Only annotations inside a comment count. A block comment not closed on this line runs to
		// the end of the line.
		while (comment.find()) {
			Matcher loopbound = LOOPBOUND.matcher(comment.group());
			while (loopbound.find()) {
				annotations.add(new Annotation(Annotation.AnnotationType.LOOPBOUND, loopbound.group(1)));
			}
		}
		return annotations;
	}
}
