/*
 * Calls methods of the Base class tree through different declared types, to show which
 * implementation runs.
 */
package org.welrozo;

import org.welrozo.classes.Base;
import org.welrozo.classes.ExtendedBase;
import org.welrozo.classes.IBase;
import org.welrozo.classes.SuperExtendedBase;

public class Inheritance {
    public void invokeInheritedMethod() {
        ExtendedBase instance = new ExtendedBase();
        // ExtendedBase does not override workon, so Base.workon runs and gives 3.
        instance.workon(1);
    }

    public void invokeOverwrittenMethod() {
        SuperExtendedBase instance = new SuperExtendedBase();
        instance.compute(2);
    }

    public void invokePolymorphism() {
        Base instance = new SuperExtendedBase();
        // Declared as Base, but dispatch picks SuperExtendedBase.compute, which gives 3.
        instance.compute(2);
    }

    public void invokeInterfaceMethod() {
        IBase instance = new SuperExtendedBase();
        instance.compute(23);
    }

    public void invokeMethodCallingSuper() {
        ExtendedBase instance = new ExtendedBase();
        // Runs ExtendedBase's synchronized override, not Base.passdown.
        instance.passdown();
    }
}
