/*
 * Loads nativeLib when the class initializes, then calls its native method.
 */
package org.welrozo;

public class JNI {
    static {
        System.loadLibrary("nativeLib");
    }

    public native int nativeMethod();

    public void invokeNative() {
        int i;
        i = nativeMethod();
    }
}
