/*
 * Splits fully qualified method names of the form package.Class#name(signature) by index
 * arithmetic; without a '#' or '(' the substring calls throw.
 */
package com.rendalor.cfggenerators.jophelper;

public class Utility {
	public static String getFullClassName(String fqMethodName){
		return fqMethodName.substring(0,fqMethodName.indexOf('#'));
	}
	
	public static String getMethodName(String fqMethodName){
		return fqMethodName.substring(fqMethodName.indexOf('#')+1, fqMethodName.indexOf('('));
	}
	
	public static String getMethodSignature(String fqMethodName){
		return fqMethodName.substring(fqMethodName.indexOf('('));
	}
	
	public static String getPackageName(String fqMethodName){
		System.out.println("FQ: "+fqMethodName);
		return fqMethodName.substring(0, fqMethodName.lastIndexOf('.'));
	}

	/**
	 * Example: "a.b.C#m(I)V" gives class C, method m, signature (I)V, full class a.b.C and package
	 * a.b.
	 */
	public static String getClassName(String fqMethodName) {
		return fqMethodName.substring(fqMethodName.lastIndexOf('.')+1, fqMethodName.indexOf('#'));
	}
}
