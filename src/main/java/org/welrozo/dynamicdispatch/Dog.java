/*
 * Overrides makeSound; replacing every v in "vov" with f returns "fof".
 */
package org.welrozo.dynamicdispatch;

public class Dog extends Animal {
    @Override
    public String makeSound() {
        String test = "vov";
        test = test.replace('v', 'f');
        return test;
    }
}
