/*
 * call decodes "100" through Integer.decode and discards the resulting value.
 */
package org.welrozo;

public class StdLib {

    public void call() {
        Integer.decode("100");
    }
}
