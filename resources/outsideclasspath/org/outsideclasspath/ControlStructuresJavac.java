package org.outsideclasspath;

/**
 * The loops of org.welrozo.ControlStructures, compiled by javac. The bound is read from the line
 * of each loop's condition block, so the do-while is kept on one line.
 */
public class ControlStructuresJavac {
    public int forLoop() {
        int j = 0;
        // i runs 0 to 10 inclusive, eleven passes; the annotation gives 1337 as an upper bound.
        for (int i = 0; i<=10; i++) { //@loopbound=1337
            j++;
        }
        return j;
    }

    public int foreachLoop() {
        int[] integers = {1, 2, 3, 4, 5};
        int sum = 0;
        for (int i: integers) { //@loopbound=1337
            sum += i;
        }
        return sum;
    }

    public void whileLoop() {
        int count = 0;
        while (count<10) { //@loopbound=1337
            count++;
        }
    }

    public void doWhileLoop() {
        int count = 0;
        // Body, condition and annotation share one line, so the bound sits on the condition's
        // line.
        do { count++; } while (count<10); //@loopbound=1337
    }
}
