/*
 * Keeps the open reader pair of one source file, the most recent one passed to set. get returns
 * the cached BufferedReader only for an exact path match and null otherwise, and set closes the
 * previous pair before storing the new one.
 */
package com.rendalor.modelgenerator.annotationextractor.file;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Cache for storing the Reader of
 * the last file it was asked for.
 *
 */
public class FileCache {
    protected String sourceFile = null;
    protected FileReader cachedFile = null;
    protected BufferedReader cachedReader = null;

    public BufferedReader get(String sourceFilePath) throws IOException {
        if (null != sourceFile && sourceFile.equals(sourceFilePath)) {
            return cachedReader;
        }
        return null;
    }

    public void set(String sourceFilePath, FileReader file, BufferedReader reader) {
        cleanup();
        sourceFile = sourceFilePath;
        cachedFile = file;
        cachedReader = reader;
    }

    private void cleanup() {
        if (null != cachedReader) {
            try {
                // Close errors are ignored so that the fields are always reset, even if a close
                // fails.
                cachedReader.close();
            } catch (IOException e) {
            }
        }
        if (null != cachedFile) {
            try {
                cachedFile.close();
            } catch (IOException e) {
            }
        }

        sourceFile = null;
        cachedReader = null;
        cachedFile = null;
    }

    /**
     * Closes any cached reader and file still open when the cache is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        cleanup();
        super.finalize();
    }
}
