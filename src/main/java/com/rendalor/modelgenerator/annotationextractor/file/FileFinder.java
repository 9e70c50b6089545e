package com.rendalor.modelgenerator.annotationextractor.file;

import com.rendalor.prettyprinter.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileFinder {
    
    private FileCache cache = new FileCache();

    /**
     * Loads the reader for the given file path, reset to the start of the file.
     * It throws a FileNotFoundException if the file was not found
     * in any of the source paths.
     *
     * @param sourceFilePath Path of the file.
     */
    public BufferedReader find(String sourceFilePath) throws IOException {
		BufferedReader reader = cache.get(sourceFilePath);
		if (reader == null)	{
			File sourceFile = getFile(sourceFilePath);
			FileReader fileReader = new FileReader(sourceFile.getPath());
			reader = new BufferedReader(fileReader);
			/* mark the start so the whole file can be read again after a reset */
			reader.mark((int)sourceFile.length());
			cache.set(sourceFilePath, fileReader, reader);
		}
		// Every call rewinds, including on a cache hit, so repeated lookups read from the start.
		reader.reset();

		return reader;
    }

    private File getFile(String filePath) throws FileNotFoundException {
		ArrayList<String> sourcePaths = AppConfig.getSourcePaths();
		File path;
		// Paths are tried in list order; the first existing file wins.
		for (String sourcePath : sourcePaths) {
		    path = new File(new File(sourcePath), filePath);
		    if (path.isFile()) {
		    	return path;
		    }
		}
		
		throw new FileNotFoundException();
    }
}
