/*
 * Declares inheritedMethod, which B and then C inherit unchanged.
 */
package inheritance;

public class A {

	public void inheritedMethod(int a) {
		if(a == 0) {
			// The int is passed by value, so the caller's value is unchanged.
			a++;
		}
	}
}
