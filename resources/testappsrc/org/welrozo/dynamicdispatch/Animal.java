/*
 * A bound-10 loop whose counter steps once or twice per pass.
 */
package org.welrozo.dynamicdispatch;

public class Animal {
    public String makeSound() {
        int i = 0;
        while (i < 10) { //@loopbound=10

            if (++i < 5) {
                i++;
            }
        }
        return "no generic sound";
    }
}
