/*
 * Implements IBase: compute adds 1, workon adds 2, and passdown only sets a local.
 */
package org.welrozo.classes;

public class Base implements IBase {

    @Override
    public int compute(int input) {
        return input + 1;
    }

    public int workon(int input) {
        return input + 2;
    }

    public void passdown() {
        int i = 0;
    }
}
