/*
 * Overrides compute but keeps Base's input+1 result.
 */
package org.welrozo.classes;

public class SuperExtendedBase extends ExtendedBase {
    @Override
    public int compute(int input) {
        return input + 1;
    }
}
