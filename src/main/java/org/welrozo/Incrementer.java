package org.welrozo;

public class Incrementer {
    public int increment(int a) {
        int x = addOne(a);
        return x;
    }

    private int addOne(int a) {
        int i = 0;
        // Counts i up to a, then gives a+1; e.g. increment(3) is 4.
        while(i<a) {
            i++;
        }
        return a+1;
    }
}
