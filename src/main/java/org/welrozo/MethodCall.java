/*
 * Both public methods return 3: testSingleMethod pre-increments 2 before comparing it with 3, and
 * testNestedMethod passes 2 to a helper that pre-increments it.
 */
package org.welrozo;

public class MethodCall {
    public int testSingleMethod(int x, int y) {
        int a = 2;
        if (++a==3) {
           return a;
        }
        a++;
        return a;
    }

    public int testNestedMethod() {
        int a = 2;
        return increment(a);
    }

    private int increment(int x) {
        return ++x;
    }
}
