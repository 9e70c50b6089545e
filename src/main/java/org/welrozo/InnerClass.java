/*
 * Calls nested classes from here and from ExampleInnerClass: static ones through the class name,
 * inner ones through an enclosing instance.
 */
package org.welrozo;

import org.welrozo.classes.ExampleInnerClass;

public class InnerClass {

    public class LocalInnerClass {
        public int compute() {
            return 1;
        }
    }

    public static class LocalStaticInnerClass {
        public static int staticCompute() {
            return 1;
        }
    }

    public void innerClassStatic() {
        LocalStaticInnerClass.staticCompute();
    }

    public int innerClass() {
        // The new inner instance takes this as its enclosing object.
        LocalInnerClass instance = new LocalInnerClass();
        return instance.compute();
    }

    public void remoteInnerClassStatic() {
        ExampleInnerClass.RemoteStaticInnerClass.staticCompute();
    }

    public void remoteInnerClass() {
        ExampleInnerClass instance = new ExampleInnerClass();
        // The outer object creates the inner one, which needs an enclosing instance.
        ExampleInnerClass.RemoteInnerClass innerInstance = instance.getInnerClassInstance();
        innerInstance.compute();
    }
}
