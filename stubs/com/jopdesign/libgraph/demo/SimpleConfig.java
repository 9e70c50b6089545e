/*
 * Stand-in for JOP's libgraph (no registry serves it): the configuration handed to AppStruct; the
 * stand-in has no settings, so it is empty.
 */
package com.jopdesign.libgraph.demo;

public class SimpleConfig {
}
