/*
 * Break and continue inside for and while loops; each method returns nothing, so only the path
 * control takes matters.
 */
package org.welrozo;

public class BreakAndContinue {
    public void breakExample(int a) {
        for (int i = 0; i<10; i++) {
            if (i==a) {
                break;
            }
        }
    }

    public void continueExample(int a) {
        int i = 0;
        while (i<10) {
            if (i==a) {
                // continue skips i++, so for any a from 0 to 9 the loop stays at i==a and never
                // ends.
                continue;
            }
            i++;
        }
    }

    public void mixedExample(int a) {
        int i = 0;
        while (i<10) {
            if (i==a) {
                continue;
            }
            i++;
            int j = 0;
            for (; i<10; j++) {
                if (j==a) {
                    break;
                }
                a++;
            }

            if (a==23) {
                break;
            }
        }
    }
}
