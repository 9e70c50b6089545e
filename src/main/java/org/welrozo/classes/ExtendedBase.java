package org.welrozo.classes;

public class ExtendedBase extends Base {
    @Override
    public void passdown() {
        int i = 1;
        // Object.notify needs this object's monitor held, else IllegalMonitorStateException is
        // thrown.
        super.notify();
        i = 3;
    }
}
