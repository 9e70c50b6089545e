/*
 * Tests FileFinder through the shared AppConfig source path list. tearDown empties that list after
 * each test, so each test starts from only the paths it adds itself.
 */
package com.rendalor.modelgenerator.annotationextractor.file;

import com.rendalor.prettyprinter.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class FileFinderTest {

	@After
	public void tearDown()	{
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		
		sourcePaths.clear();	
	}
	
    @Test
    public void testGetFileReader() throws IOException {
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		
		sourcePaths.add("./resources/testappsrc/");
		
		FileFinder fileFinder = new FileFinder();
		
		// The test passes as long as no FileNotFoundException is thrown for the fixture file.
		fileFinder.find("org/welrozo/AnnotationTestClass.java");
		
    }

    @Test
    public void testGetFileReaderMissingSlash() throws IOException {
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		
		// The path has no trailing slash, which still resolves because File(parent, child) inserts
		// the separator itself.
		sourcePaths.add("./resources/testappsrc");
		
		FileFinder fileFinder = new FileFinder();
		
		fileFinder.find("org/welrozo/AnnotationTestClass.java");
		
    }

    @Test
    public void testCachedFile() throws IOException {
    	ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		
		sourcePaths.add("./resources/testappsrc/");

		FileFinder fileFinder = new FileFinder();

		BufferedReader file1 = fileFinder.find("org/welrozo/AnnotationTestClass.java");
		BufferedReader file2 = fileFinder.find("org/welrozo/AnnotationTestClass.java");
		
		BufferedReader file3 = fileFinder.find("org/welrozo/ControlStructures.java");
	
		// A second find for the same path returns the cached reader object, while a different path
		// opens and caches a new reader.
		Assert.assertSame(file1, file2);		
		Assert.assertNotSame(file2, file3);
    }
    
}
