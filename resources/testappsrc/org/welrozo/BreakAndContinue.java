/*
 * Fixture of loops left early by break, passed through by continue, or both around a nested for,
 * each annotated with a bound of 10 on the line of its own loop header, so every loop in the graph
 * finds an annotation.
 */
package org.welrozo;

public class BreakAndContinue {
    public void breakExample(int a) {

        for (int i = 0; i<10; i++) { //@loopbound=10
            if (i==a) {
                break;
            }
        }
    }

    public void continueExample(int a) {
        int i = 0;
        while (i<10) { //@loopbound=10
            if (i==a) {
                continue;
            }
            i++;
        }
    }

    public void mixedExample(int a) {
        int i = 0;
        while (i<10) { //@loopbound=10
            if (i==a) {
                continue;
            }
            i++;
            int j = 0;
            for (; i<10; j++) { //@loopbound=10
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
