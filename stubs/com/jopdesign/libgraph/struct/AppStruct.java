/*
 * Stand-in for JOP's libgraph (no registry serves it): the application's classes, loaded from a
 * class path on demand, and the resolution of invoked methods.
 */
package com.jopdesign.libgraph.struct;

import com.jopdesign.libgraph.demo.SimpleConfig;
import com.jopdesign.libgraph.struct.bcel.BcelClassLoader;

import java.io.File;
import java.util.HashMap;

public class AppStruct {

	private final BcelClassLoader classLoader;
	private final HashMap<String, ClassInfo> classInfos = new HashMap<String, ClassInfo>();

	/**
	 * @param config not used by the stand-in
	 */
	public AppStruct(BcelClassLoader classLoader, SimpleConfig config) {
		this.classLoader = classLoader;
	}

	/**
	 * @param classPath ':'-separated folders and jars, missing ones ignored; the running JVM's
	 *        class path is searched after them. The JDK's classes are on neither.
	 */
	public void setClassPath(String classPath) {
		classLoader.setClassPath(classPath + File.pathSeparator + System.getProperty("java.class.path"));
	}

	/**
	 * Loads a class, once.
	 *
	 * @param className e.g. "org.welrozo.Incrementer"
	 * @throws TypeException if the class is not on the class path
	 */
	public ClassInfo loadClassInfo(String className) throws TypeException {
		ClassInfo classInfo = classInfos.get(className);
		if (classInfo == null) {
			classInfo = new ClassInfo(this, classLoader.loadClass(className));
			classInfos.put(className, classInfo);
		}
		return classInfo;
	}

	/**
	 * A class info is complete when loaded, so there is nothing left to do; the flag is ignored.
	 */
	public void initClassInfos(boolean flag) {
	}

	/**
	 * @param flag ignored; the class is not loaded here
	 * @return the class loaded before, or null
	 */
	public ClassInfo getClassInfo(String className, boolean flag) {
		return classInfos.get(className);
	}

	/**
	 * Finds the method a call names: in the named class, else in its superclasses, else in its
	 * interfaces.
	 *
	 * @param fullName "name(desc)", see MethodSignature.createFullName
	 * @return the declaring class's method, or null when no class on the class path declares it
	 */
	public MethodInfo findMethodInfo(String className, String fullName) {
		ClassInfo classInfo;
		try {
			classInfo = loadClassInfo(className);
		} catch (TypeException e) {
			return null;
		}
		MethodInfo methodInfo = classInfo.getMethodInfo(fullName);
		if (methodInfo == null) {
			methodInfo = findMethodInfo(classInfo.getSuperClassName(), fullName);
		}
		for (String interfaceName : classInfo.getInterfaceNames()) {
			if (methodInfo == null) {
				methodInfo = findMethodInfo(interfaceName, fullName);
			}
		}
		return methodInfo;
	}
}
