/*
 * Adds nothing to A, so it keeps inheritedMethod exactly as A defines it.
 */
package inheritance;

public class B extends A {
	
}
