/*
 * Stand-in for Avrora (no registry serves it): the function symbols of an AVR ELF by name, in
 * address order.
 */
package avrora.core;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class SourceMapping {

	private final LinkedHashMap<String, Location> locations = new LinkedHashMap<String, Location>();

	void addLocation(String name, int address) {
		if (!locations.containsKey(name)) {
			locations.put(name, new Location(address));
		}
	}

	/** Returns null when there is no function of that name. */
	public Location getLocation(String name) {
		return locations.get(name);
	}

	public Iterator<Location> getIterator() {
		return locations.values().iterator();
	}

	public static class Location {

		/** Byte address in program memory. */
		public final int lma_addr;

		Location(int lma_addr) {
			this.lma_addr = lma_addr;
		}
	}
}
