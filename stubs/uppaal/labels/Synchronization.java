// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// The synchronisation label of a transition: a channel with '!' (initiator) or '?' (receiver).
package uppaal.labels;

public class Synchronization {

	public enum SyncType {
		INITIATOR, RECEIVER
	}

	private String channel;
	private SyncType type;

	public Synchronization(String channel, SyncType type) {
		this.channel = channel;
		this.type = type;
	}

	@Override
	public String toString() {
		return channel + (type == SyncType.INITIATOR ? "!" : "?");
	}
}
