/*
 * A public method calls a private one whose loop runs a times, with the loop annotated with a
 * bound of 10.
 */
package org.welrozo;

public class Incrementer {
    public int increment(int a) {
        int x = addOne(a);
        return x;
    }

    private int addOne(int a) {
        int i = 0;

        while(i<a) { //@loopbound=10
            i++;
        }
        return a+1;
    }
}
