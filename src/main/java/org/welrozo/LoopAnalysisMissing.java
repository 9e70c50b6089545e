/*
 * Four loops whose bounds are constants: forLoop returns 11, foreachLoop 15, and both count loops
 * stop at 10.
 */
package org.welrozo;

public class LoopAnalysisMissing {
    public int forLoop() {
        int j = 0;
        for (int i = 0; i<=10; i++) {
            j++;
        }
        return j;
    }

    public int foreachLoop() {
        int[] integers = {1, 2, 3, 4, 5};
        int sum = 0;
        for (int i: integers) {
            sum += i;
        }
        return sum;
    }

    public void whileLoop() {
        int count = 0;
        while (count<10) {
            count++;
        }
    }

    public void doWhileLoop() {
        int count = 0;
        // The do-while runs its body before checking, so count is at least 1.
        do {
            count++;
        } while (count<10);
    }
}
