/*
 * Checks that Parser.GetAnnotations returns the expected annotations for chosen lines of a fixture
 * source file. Before each test, setUp creates a new Parser and opens a fresh BufferedReader on
 * the fixture. tearDown then closes that reader, so no test sees another test's read position.
 * Each test passes the reader and one line number, then asserts the size of the returned list and
 * the type and value of each entry. The line numbers depend on the fixture's layout, so any edit
 * to the fixture means updating them.
 */
package com.rendalor.modelgenerator.annotationextractor.javaparser;

import com.rendalor.modelgenerator.annotationextractor.parser.Annotation;
import com.rendalor.modelgenerator.annotationextractor.parser.Parser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class JavaParserTest {

	/**
	 * The path is relative, so it resolves against the working directory the tests are run from.
	 */
	private final static String PATH_TO_TEST_FILE = "./resources/TesterClassForJavaParser.java";
	
	Parser javaParser;
	BufferedReader bufferedReader;

	@Before
	public void setUp() {
		javaParser = new Parser();
		FileReader file = null;
		try {
			file = new FileReader(PATH_TO_TEST_FILE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bufferedReader = new BufferedReader(file);
		try {
			// Marks the start of the stream with a read-ahead limit of one character.
			bufferedReader.mark(1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@After
	public void tearDown() throws IOException {
		bufferedReader.close();
	}
	

	@Test
	public void testJavaparserSingleAnnotation() {
		int lineNum = 8;
		LinkedList<Annotation> annoList = null;
		try {
			annoList = javaParser.GetAnnotations(bufferedReader, lineNum);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Assert.assertNotNull(annoList);
		// Checking for exactly one entry means any extra annotations returned for this line also
		// fail the test.
		Assert.assertTrue(annoList.size() == 1);
		
		Annotation extractedAnnotation = annoList.getFirst();
		
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, extractedAnnotation.getAnnotationType());
		Assert.assertEquals("5", extractedAnnotation.getAnnotationValue());

	}
	
	@Test
	public void testJavaparserDoubleAnnotation() {
		int lineNum = 15;
		LinkedList<Annotation> annoList = null;
		try {
			annoList = javaParser.GetAnnotations(bufferedReader, lineNum);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Assert.assertNotNull(annoList);
		Assert.assertTrue(annoList.size() == 2);
		
		// pop takes entries from the head, so the list must hold 10 before 4; this checks the
		// order GetAnnotations builds as well as the contents.
		Annotation extractedAnnotation = annoList.pop();
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, extractedAnnotation.getAnnotationType());
		Assert.assertEquals("10", extractedAnnotation.getAnnotationValue());
		
		extractedAnnotation = annoList.pop();
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, extractedAnnotation.getAnnotationType());
		Assert.assertEquals("4", extractedAnnotation.getAnnotationValue());

	}
	
	@Test
	public void testJavaparserNoAnnotation() {
		int lineNum = 21;
		LinkedList<Annotation> annoList = null;
		try {
			annoList = javaParser.GetAnnotations(bufferedReader, lineNum);
		} catch (IOException e) {
			e.printStackTrace();
		}


		Assert.assertNotNull(annoList);
		// An unannotated line must give an empty list, not null.
		Assert.assertTrue(annoList.size() == 0);
	}

	@Test
	public void testJavaparserSingleSpaceAnnotation() {
		int lineNum = 26;
		LinkedList<Annotation> annoList = null;
		try {
			annoList = javaParser.GetAnnotations(bufferedReader, lineNum);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Assert.assertNotNull(annoList);
		Assert.assertTrue(annoList.size() == 1);
		
		Annotation extractedAnnotation = annoList.pop();
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, extractedAnnotation.getAnnotationType());
		Assert.assertEquals("2", extractedAnnotation.getAnnotationValue());
	}

	@Test
	public void testJavaparserSingleAndNoAnnotation() {
		// Only one annotation, a loop bound of 10, must come back for this line.
		int lineNum = 33;
		LinkedList<Annotation> annoList = null;
		try {
			annoList = javaParser.GetAnnotations(bufferedReader, lineNum);
		} catch (IOException e) {
			e.printStackTrace();
		}

	
		Assert.assertNotNull(annoList);
		Assert.assertTrue(annoList.size() == 1);
		
		Annotation extractedAnnotation = annoList.pop();
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, extractedAnnotation.getAnnotationType());
		Assert.assertEquals("10", extractedAnnotation.getAnnotationValue());
	}

}
