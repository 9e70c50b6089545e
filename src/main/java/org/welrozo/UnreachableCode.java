/*
 * supervisor returns 1 through masterstudents; coordinator loops forever because isCool stays
 * true.
 */
package org.welrozo;

public class UnreachableCode {
    public int supervisor() {
        int project = masterstudents();

        return project;
    }

    public int masterstudents() {
        return 1;
    }

    public void coordinator() {
        boolean isCool = true;

        // endless loop
        while (isCool)
        {
            // empty loop
        }
    }

}
