package org.welrozo;

public class Incrementer {
    public int increment(int a) {
        int x = addOne(a);
        return x;
    }

    private int addOne(int a) {
        int i = 0;
        // Skipped when a <= 0, giving a+1; e.g. increment(-3) is -2.
        while(i<a) {
            a++;
            i++;
        }
        return a+1;
    }
}
