package org.welrozo;

public class NoAnnotationLoop {
    /**
     * Runs i from 0 to 10 inclusive, so 11 is returned.
     */
    public int forLoop() {
        int j = 0;
        // no loop bound analysis annotation
        for (int i = 0; i<=10; i++) {
            j++;
        }
        return j;
    }
}
