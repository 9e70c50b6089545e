/*
 * Adds nothing to B, so inheritedMethod reaches it from A through B.
 */
package inheritance;

public class C extends B {

}
