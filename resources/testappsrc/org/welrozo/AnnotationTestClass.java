package org.welrozo;

/**
 * Fixture for JavaAnnotationExtractorTest: loop bounds on lines 10 (5), 16 (66 twice) and 23 (7).
 */
public class AnnotationTestClass {
    public static void main(String[] argv) {
        int i = 0;

        // The annotation follows the loop's opening brace on the same line, as in the other
        // examples.
        while (i<5) { //@loopbound=5

        }

        // two annotations on one line

        while (i<66) { /*@loopbound=66*/ //@loopbound=66

        }

        // one annotation beside
        // other comment text

        while (true) { // no exit @loopbound=7

        }
    }
}
