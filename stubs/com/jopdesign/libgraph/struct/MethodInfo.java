/*
 * Stand-in for JOP's libgraph (no registry serves it): one method of a loaded class.
 */
package com.jopdesign.libgraph.struct;

import com.jopdesign.libgraph.struct.bcel.BcelMethodCode;
import com.jopdesign.libgraph.struct.type.MethodSignature;

import org.apache.bcel.classfile.Method;

public class MethodInfo {

	private final ClassInfo classInfo;
	private final Method method;
	private final MethodCode methodCode;

	MethodInfo(ClassInfo classInfo, Method method) {
		this.classInfo = classInfo;
		this.method = method;
		methodCode = method.getCode() == null ? null : new BcelMethodCode(this, method, classInfo.getAppStruct());
	}

	public MethodSignature getMethodSignature() {
		return new MethodSignature(method.getName(), method.getSignature());
	}

	/**
	 * @return "pkg.Class#name(desc)" of the declaring class
	 */
	public String getFQMethodName() {
		return classInfo.getClassName() + "#" + getMethodSignature();
	}

	public boolean isNative() {
		return method.isNative();
	}

	/**
	 * @return the code, or null for a native or abstract method
	 */
	public MethodCode getMethodCode() {
		return methodCode;
	}
}
