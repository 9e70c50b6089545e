package org.outsideclasspath;

/**
 * Lies outside the class path: found only when resources/outsideclasspath is given.
 */
public class SomeFile {
    /**
     * Always returns 2 and holds no loop, so it needs no bound.
     */
    public int work() {
        int a = 1;
        return a + 1;
    }
}
