package com.rendalor.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * What the tests share: reading the model files the programs write, and their console output.
 */
public class ModelFiles {

	public static Node parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * The expression is wrapped in XPath count(), so it must select nodes.
	 */
	public static int count(Node model, String xpath) throws Exception {
		return ((Number) XPathFactory.newInstance().newXPath().evaluate("count(" + xpath + ")", model, XPathConstants.NUMBER)).intValue();
	}

	/**
	 * Gives the string value of the first match in document order, or "" when nothing matches.
	 */
	public static String text(Node model, String xpath) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, model);
	}

	/**
	 * Runs the program and returns what it printed on System.out.
	 */
	public static String captureOut(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush, so every println reaches the buffer before it is read.
		System.setOut(new PrintStream(captured, true));
		try {
			program.run();
		} finally {
			// Restored in finally, so a program that throws does not leave System.out redirected.
			System.setOut(out);
		}
		return captured.toString();
	}
}
