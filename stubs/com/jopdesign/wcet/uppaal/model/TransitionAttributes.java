// Stand-in for JOP's WCET tool UPPAAL model library (com.jopdesign.wcet.uppaal.model), which no
// package registry serves. The labels of a transition: guards (joined with " && "), one
// synchronisation and updates (joined with ", ").
package com.jopdesign.wcet.uppaal.model;

import java.util.ArrayList;
import java.util.List;

public class TransitionAttributes {

	private List<String> guards = new ArrayList<String>();
	private List<String> updates = new ArrayList<String>();
	String sync = "";

	public void appendGuard(String guard) {
		guards.add(guard);
	}

	public void appendUpdate(String update) {
		updates.add(update);
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

	public List<String> getUpdates() {
		return updates;
	}

	String getGuard() {
		return join(guards, " && ");
	}

	String getUpdate() {
		return join(updates, ", ");
	}

	private static String join(List<String> parts, String separator) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (text.length() > 0)
				text.append(separator);
			text.append(part);
		}
		return text.toString();
	}
}
