/*
 * Calls makeSound through an Animal reference to a Dog, so Dog's override runs.
 */
package org.welrozo.dynamicdispatch;

public class Main {
    public static void main() {
        Animal a = new Animal();
        Dog d = new Dog();

        Animal b = d;

        b.makeSound();
    }
}
