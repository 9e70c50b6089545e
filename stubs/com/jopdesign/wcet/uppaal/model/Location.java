// Stand-in for JOP's WCET tool UPPAAL model library (com.jopdesign.wcet.uppaal.model), which no
// package registry serves. A location of a template: a name (may be empty or repeated), an
// optional invariant and a committed flag. Its XML id is given by the template when written.
package com.jopdesign.wcet.uppaal.model;

public class Location {

	String name;
	String invariant = "";
	boolean committed;

	public Location(String name) {
		this.name = name;
	}

	public void setCommited() {
		committed = true;
	}

	public void setInvariant(String invariant) {
		this.invariant = invariant;
	}
}
