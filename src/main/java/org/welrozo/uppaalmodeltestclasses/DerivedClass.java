/*
 * Adds nothing to SuperClass, so it inherits testSuperClassMethod unchanged.
 */
package org.welrozo.uppaalmodeltestclasses;

public class DerivedClass extends SuperClass {

}
