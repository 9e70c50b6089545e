/*
 * Single-method interface that Base implements, so callers can invoke compute through it.
 */
package org.welrozo.classes;

public interface IBase {
    int compute(int input);
}
