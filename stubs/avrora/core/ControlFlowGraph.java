/*
 * Stand-in for Avrora (no registry serves it): the basic blocks of a whole AVR program. A block
 * starts at every function symbol, every branch, jump or call target and after every branch,
 * skip, jump, call and return. Edges: "" for fall-through and branch or jump targets (a skip: the
 * next block and the one after), "CALL" to a direct callee plus "" to the next block; an indirect
 * call has a null-target edge plus "" to the next block, an indirect jump or a return a
 * null-target edge only.
 */
package avrora.core;

import avrora.arch.legacy.LegacyInstr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class ControlFlowGraph {

	private static final String NORMAL = "";
	private static final String CALL = "CALL";

	private static final List<String> JUMPS = Arrays.asList("rjmp", "jmp");
	private static final List<String> INDIRECT_JUMPS = Arrays.asList("ijmp", "eijmp");
	private static final List<String> CALLS = Arrays.asList("rcall", "call");
	private static final List<String> INDIRECT_CALLS = Arrays.asList("icall", "eicall");
	private static final List<String> RETURNS = Arrays.asList("ret", "reti");
	private static final List<String> SKIPS = Arrays.asList("cpse", "sbrc", "sbrs", "sbic", "sbis");

	private final TreeMap<Integer, Block> blocks = new TreeMap<Integer, Block>();

	/**
	 * @param instructions the program's instructions by byte address
	 * @param targets the byte address each branch, jump and direct call goes to, by its address
	 * @param entries the byte addresses of the function symbols
	 */
	ControlFlowGraph(TreeMap<Integer, LegacyInstr> instructions, Map<Integer, Integer> targets, Collection<Integer> entries) {
		TreeSet<Integer> leaders = new TreeSet<Integer>(entries);
		leaders.addAll(targets.values());
		for (Map.Entry<Integer, LegacyInstr> entry : instructions.entrySet()) {
			String name = entry.getValue().getName();
			Integer next = instructions.higherKey(entry.getKey());
			if (next != null && endsBlock(name)) {
				leaders.add(next);
				Integer afterNext = instructions.higherKey(next);
				if (afterNext != null && SKIPS.contains(name)) {
					leaders.add(afterNext);
				}
			}
		}

		Block block = null;
		for (Map.Entry<Integer, LegacyInstr> entry : instructions.entrySet()) {
			if (block == null || leaders.contains(entry.getKey())) {
				block = new Block(entry.getKey());
				blocks.put(entry.getKey(), block);
			}
			block.instructions.add(entry.getValue());
			block.lastAddress = entry.getKey();
		}

		for (Block source : blocks.values()) {
			String name = source.instructions.get(source.instructions.size() - 1).getName();
			Integer nextAddress = instructions.higherKey(source.lastAddress);
			Block next = nextAddress == null ? null : blocks.get(nextAddress);
			Block target = targets.containsKey(source.lastAddress) ? blocks.get(targets.get(source.lastAddress)) : null;

			if (CALLS.contains(name)) {
				source.addEdge(target, CALL);
				source.addEdge(next, NORMAL);
			} else if (INDIRECT_CALLS.contains(name)) {
				source.addEdge(null, CALL);
				source.addEdge(next, NORMAL);
			} else if (JUMPS.contains(name)) {
				source.addEdge(target, NORMAL);
			} else if (INDIRECT_JUMPS.contains(name) || RETURNS.contains(name)) {
				source.addEdge(null, NORMAL);
			} else if (SKIPS.contains(name)) {
				source.addEdge(next, NORMAL);
				Integer afterNextAddress = nextAddress == null ? null : instructions.higherKey(nextAddress);
				if (afterNextAddress != null) {
					source.addEdge(blocks.get(afterNextAddress), NORMAL);
				}
			} else if (isBranch(name)) {
				source.addEdge(next, NORMAL);
				if (target != next) {
					source.addEdge(target, NORMAL);
				}
			} else if (next != null) {
				source.addEdge(next, NORMAL);
			}
		}
	}

	static boolean isBranch(String name) {
		return name.startsWith("br") && !name.equals("break");
	}

	static boolean isDirectCall(String name) {
		return CALLS.contains(name);
	}

	/** Branches, rjmp, jmp, rcall and call name their target in the operands. */
	static boolean hasDirectTarget(String name) {
		return isBranch(name) || JUMPS.contains(name) || CALLS.contains(name);
	}

	private static boolean endsBlock(String name) {
		return isBranch(name) || JUMPS.contains(name) || INDIRECT_JUMPS.contains(name) || CALLS.contains(name)
				|| INDIRECT_CALLS.contains(name) || RETURNS.contains(name) || SKIPS.contains(name);
	}

	/** Returns null when no block starts at the byte address. */
	public Block getBlockStartingAt(int address) {
		return blocks.get(address);
	}

	/** The blocks in address order. */
	public Iterator<Block> getSortedBlockIterator() {
		return blocks.values().iterator();
	}

	public static class Block {

		private final int address;
		private int lastAddress;
		private final List<LegacyInstr> instructions = new ArrayList<LegacyInstr>();
		private final List<Edge> edges = new ArrayList<Edge>();

		Block(int address) {
			this.address = address;
		}

		private void addEdge(Block target, String type) {
			edges.add(new Edge(this, target, type));
		}

		public int getAddress() {
			return address;
		}

		/** The byte address of the block's last instruction. */
		public int getLastAddress() {
			return lastAddress;
		}

		public Iterator<Edge> getEdgeIterator() {
			return edges.iterator();
		}

		public Iterator<LegacyInstr> getInstrIterator() {
			return instructions.iterator();
		}
	}

	public static class Edge {

		private final Block source;
		private final Block target;
		private final String type;

		Edge(Block source, Block target, String type) {
			this.source = source;
			this.target = target;
			this.type = type;
		}

		public Block getSource() {
			return source;
		}

		/** Null when the target is not known statically (indirect call or jump, return). */
		public Block getTarget() {
			return target;
		}

		/** "CALL" for a call, "" otherwise. */
		public String getType() {
			return type;
		}
	}
}
