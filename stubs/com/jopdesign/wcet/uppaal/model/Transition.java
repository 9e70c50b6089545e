// Stand-in for JOP's WCET tool UPPAAL model library (com.jopdesign.wcet.uppaal.model), which no
// package registry serves. An edge from a source to a target location, with its labels.
package com.jopdesign.wcet.uppaal.model;

public class Transition {

	Location source;
	private Location target;
	private TransitionAttributes attrs = new TransitionAttributes();

	public Transition(Location source, Location target) {
		this.source = source;
		this.target = target;
	}

	public Location getTarget() {
		return target;
	}

	public void setTarget(Location target) {
		this.target = target;
	}

	public TransitionAttributes getAttrs() {
		return attrs;
	}
}
