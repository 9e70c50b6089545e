package org.welrozo;

import org.welrozo.uppaalmodeltestclasses.DerivedClass;
import org.welrozo.uppaalmodeltestclasses.SuperClass;

public class SimpleProgram {

    public int TestMethod(int a) {
        if (a == 2) {
            a++;
        } else {
            a--;
        }

        decrement(a);
        return a;
    }

    private void testInheritance() {
        SuperClass test = new SuperClass();
        SuperClass test2 = new DerivedClass();
        test2.testSuperClassMethod(10);
    }

    private void condition(int a) {
        if (a == 2) {
            a++;
        }
    }

    private int decrement(int a) {

        // i rises and a falls on every pass, so the loop runs about a/2 times; a = 20 gives
        // exactly 10 passes.
        for (int i = 0; i < a; i++, a--) { //@loopbound=10
        }
        return a;
    }
}
