/*
 * The static nested class returns 2; the inner class returns 1, and getInnerClassInstance creates
 * it bound to this object.
 */
package org.welrozo.classes;

public class ExampleInnerClass {
    public class RemoteInnerClass {
        public int compute() {
            return 1;
        }
    }

    public static class RemoteStaticInnerClass {
        public static int staticCompute() {
            return 2;
        }
    }

    public RemoteInnerClass getInnerClassInstance() {
        return new RemoteInnerClass();
    }
}
