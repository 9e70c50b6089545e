/*
 * Stand-in for JOP's libgraph (no registry serves it): one loaded class and its methods, keyed by
 * "name(desc)".
 */
package com.jopdesign.libgraph.struct;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

import java.util.Collection;
import java.util.LinkedHashMap;

public class ClassInfo {

	private final AppStruct appStruct;
	private final JavaClass javaClass;
	private final LinkedHashMap<String, MethodInfo> methodInfos = new LinkedHashMap<String, MethodInfo>();

	ClassInfo(AppStruct appStruct, JavaClass javaClass) {
		this.appStruct = appStruct;
		this.javaClass = javaClass;
		for (Method method : javaClass.getMethods()) {
			MethodInfo methodInfo = new MethodInfo(this, method);
			methodInfos.put(methodInfo.getMethodSignature().toString(), methodInfo);
		}
	}

	/**
	 * @param fullName "name(desc)", see MethodSignature.createFullName
	 * @return the method this class declares, or null
	 */
	public MethodInfo getMethodInfo(String fullName) {
		return methodInfos.get(fullName);
	}

	/**
	 * @return the MethodInfos of the declared methods (raw, as JOP's callers cast it)
	 */
	@SuppressWarnings("rawtypes")
	public Collection getMethodInfos() {
		return methodInfos.values();
	}

	AppStruct getAppStruct() {
		return appStruct;
	}

	String getClassName() {
		return javaClass.getClassName();
	}

	String getSuperClassName() {
		return javaClass.getSuperclassName();
	}

	String[] getInterfaceNames() {
		return javaClass.getInterfaceNames();
	}
}
