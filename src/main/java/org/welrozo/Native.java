/*
 * call forwards to nativeCall, a method implemented in native code, and drops its result.
 */
package org.welrozo;

public class Native {

    public native int nativeCall();

    public void call() {
        nativeCall();
    }
}
