package org.welrozo.classes;

public class ExtendedBase extends Base {
    @Override
    public synchronized void passdown() {
        int i = 1;
        // Object.notify needs this object's monitor held, which synchronized gives.
        super.notify();
        i = 3;
    }
}
