/*
 * catchException calls work inside try; work returns 0 because i is never 1, so the catch block is
 * not reached.
 */
package org.welrozo;

public class Exceptions {
    public void catchException() {
        try {
            work();
        } catch (Exception e) {
            int result = 0;
        }
    }

    private int work() throws Exception {
        int i = 0;
        if (i==1) {
            throw new Exception();
        }
        return i;
    }
}
