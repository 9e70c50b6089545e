/*
 * Post-increment returns a before adding one, so testSuperClassMethod(10) gives 10.
 */
package org.welrozo.uppaalmodeltestclasses;

public class SuperClass {

    public int testSuperClassMethod(int a) {
        return a++;
    }
}
