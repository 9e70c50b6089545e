/*
 * Returns the larger of b and the helper's value, which is the first i in 0..9 above b, else b;
 * for example, b=4 gives 5.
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
        for (int i = 0; i<10; i++) {
            if (i>b) {
                return i;
            }
        }
        return b;
    }
}
