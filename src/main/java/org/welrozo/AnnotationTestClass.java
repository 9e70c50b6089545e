/*
 * Three empty loops; the first never ends because i stays 0 and no body changes it.
 */
package org.welrozo;

public class AnnotationTestClass {
    public static void main(String[] argv) {
        int i = 0;
        while (i<5) {

        }

        while (i<66) {

        }

        // unbounded
        while (true) {

        }
    }
}
