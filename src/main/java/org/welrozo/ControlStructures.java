/*
 * Small methods, each trying one Java control structure on fixed local values rather than on
 * arguments.
 */
package org.welrozo;

public class ControlStructures {
    public int forLoop() {
        int j = 0;
        // i runs from 0 through 10 inclusive, so j ends at 11.
        for (int i = 0; i<=10; i++) {
            j++;
        }
        return j;
    }

    public int foreachLoop() {
        int[] integers = {1, 2, 3, 4, 5};
        int sum = 0;
        // Adds 1 through 5, so the sum is 15.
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
        // The body runs before the test, so it runs at least once and count ends at 10.
        do {
            count++;
        } while (count<10);
    }

    public void nestedLoop() {
        int b = 0;
        // b starts at 0, so b>5 is false and neither loop body runs.
        while (b>5){
            while (b<3) {
            }
        }
    }

    public void switchStatement() {
        int key = 200;
        int result;
        // key is 200, so result becomes 200; cases 300 and 500 share the branch that sets 400.
        switch(key)
        {
            case 50:
                result = 50;
                break;

            case 200:
                result = 200;
                break;

            case 300:
            case 500:
                result = 400;
                break;

            default:
                result = 0;
        }
    }

    public void ifStatement() {
        boolean condition = true;
        if (!condition) {
            condition = true;
        }
        condition = false;
    }

    public void ifElseStatement() {
        boolean condition = false;
        if (!condition) {
            condition = true;
        } else if (condition){
            condition = false;
        } else {
            condition = true;
        }
    }

    public void whileContinueLoop() {
        int i = 0;
        while (i!=1){
            if (i==0) {
                // i starts at 0 and continue skips the else, so i never becomes 1 and the loop
                // never ends.
                continue;
            } else {
                i = 1;
            }
        }
    }

    public boolean recursion() {
        boolean condition = true;
        if (condition) {
            // condition is always true, so each call makes another call until the stack runs out.
            return recursion();
        }
        return condition;
    }
}
