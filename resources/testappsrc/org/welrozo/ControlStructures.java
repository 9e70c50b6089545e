/*
 * Fixture of the common Java control structures: the four loop kinds annotated on their header
 * lines, a do-while whose annotation is also placed inside the body, nested whiles, a switch with
 * a shared case and a default, if and if/else chains, a while left through continue, and a method
 * that calls itself.
 */
package org.welrozo;

public class ControlStructures {
    public int forLoop() {
        int j = 0;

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

        do {
            count++; // javac's condition block starts here: @loopbound=1
        } while (count<10); //@loopbound=1
    }

    public void nestedLoop() {
        int b = 0;

        // Each of the two nested loops needs its own annotation on its own header line, because a
        // bound is read from the line of the loop.
        while (b>5){ //@loopbound=1
            while (b<3) { //@loopbound=1
            }
        }
    }

    public void switchStatement() {

        int key = 200;
        int result;
        // Cases 300 and 500 fall through to one body and default has no break, giving several
        // targets for one switch and no loop to bound.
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
        while (i!=1){ //@loopbound=1
            if (i==0) {
                continue;
            } else {
                i = 1;
            }
        }
    }

    /**
     * Calls itself without any loop, so the graph gets a recursive invoke rather than a back edge.
     */
    public boolean recursion() {
        boolean condition = true;
        if (condition) {
            return recursion();
        }
        return condition;
    }
}
