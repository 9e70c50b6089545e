/*
 * Fixture with several return points, one of them inside a bounded loop, reached through a call
 * from a method that itself returns on two paths.
 */
package org.welrozo;

public class MultipleReturns {
    public int multipleReturns(int b) {
        int a = multipleReturnsWithLoop(b);
        if (b<a) {
            return a;
        }
        return b;
    }

    private int multipleReturnsWithLoop(int b) {

        for (int i = 0; i<10; i++) { //@loopbound=10
            if (i>b) {
                return i;
            }
        }
        return b;
    }
}
