/*
 * Stand-in for JOP's libgraph (no registry serves it): reads class files from a class path with
 * Apache BCEL.
 */
package com.jopdesign.libgraph.struct.bcel;

import com.jopdesign.libgraph.struct.TypeException;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.util.ClassPath;

import java.io.IOException;
import java.io.InputStream;

public class BcelClassLoader {

	private ClassPath classPath;

	/**
	 * @param path entries separated by File.pathSeparator; missing ones are ignored
	 */
	public void setClassPath(String path) {
		classPath = new ClassPath(path);
	}

	/**
	 * Only the class path is searched (not this JVM's class loader, which would find the JDK).
	 *
	 * @param className e.g. "org.welrozo.Incrementer"
	 * @throws TypeException if no entry holds the class
	 */
	public JavaClass loadClass(String className) throws TypeException {
		try (InputStream in = classPath.getClassFile(className).getInputStream()) {
			return new ClassParser(in, className).parse();
		} catch (IOException e) {
			throw new TypeException("Class not found on the class path: " + className);
		}
	}
}
