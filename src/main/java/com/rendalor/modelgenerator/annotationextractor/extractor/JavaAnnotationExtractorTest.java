package com.rendalor.modelgenerator.annotationextractor.extractor;

import com.rendalor.modelgenerator.annotationextractor.parser.Annotation;
import com.rendalor.prettyprinter.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class JavaAnnotationExtractorTest {

	CStyleAnnotationExtractor annoExtractor;
	
	@Before
	public void setUp()	{
		annoExtractor = new CStyleAnnotationExtractor();

		// The path is added to the shared list that AppConfig returns, so it stays there for every
		// later lookup in the same run.
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		
		sourcePaths.add("./resources/testappsrc/");
	}

	@Test
	public void testSimpleAnnoExtractor() throws IOException {

		LinkedList<Annotation> annoList = annoExtractor.retrieveAnnotations("org/welrozo/AnnotationTestClass.java", 10);

		
		Assert.assertNotNull(annoList);
		Assert.assertTrue(annoList.size() == 1);
		
		Annotation theAnno = annoList.pop();
		
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, theAnno.getAnnotationType());
		Assert.assertEquals("5", theAnno.getAnnotationValue());
		
	}
	
	@Test
	public void testDoubleAnnoExtractor() throws IOException {

		LinkedList<Annotation> annoList = annoExtractor.retrieveAnnotations("org/welrozo/AnnotationTestClass.java", 16);

		
		Assert.assertNotNull(annoList);
		Assert.assertTrue(annoList.size() == 2);
		
		Annotation theAnno = annoList.pop();
		
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, theAnno.getAnnotationType());
		Assert.assertEquals("66", theAnno.getAnnotationValue());
		
		theAnno = annoList.pop();

		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, theAnno.getAnnotationType());
		Assert.assertEquals("66", theAnno.getAnnotationValue());

	}
	
	@Test
	public void testSingleAndNoAnnoExtractor() throws IOException {

		LinkedList<Annotation> annoList = annoExtractor.retrieveAnnotations("org/welrozo/AnnotationTestClass.java", 23);

		
		Assert.assertNotNull(annoList);
		Assert.assertTrue(annoList.size() == 1);
		
		Annotation theAnno = annoList.pop();
		
		Assert.assertEquals(Annotation.AnnotationType.LOOPBOUND, theAnno.getAnnotationType());
		Assert.assertEquals("7", theAnno.getAnnotationValue());
		
	}

}
