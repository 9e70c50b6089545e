/*
 * Holds static lookup tables: JVM mnemonics indexed by opcode in a full and an HVM variant, the
 * HVM opcode groups, the native method names, and the AVR instruction set with worst-case cycles.
 * Each derived public table is built during static initialization by a private helper. Field order
 * matters: opcodeTable reads JVM_MNEMONICS, opcodeGroups reads HVM_JBC_OPCODE_MNEMONICS and
 * avrMnemonics reads AVR_INSTRUCTIONS, so each source must be declared above the field that uses
 * it, or the helper would see null.
 */
package com.rendalor.cfggenerators.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instruction tables shared by the CFG generators, the model generators and the model combiner.
 */
public class Constants {

	/**
	 * Filler for every slot no mnemonic is assigned to, including index 186 of JVM_MNEMONICS; the
	 * model tests compare against this exact text to skip such slots.
	 */
	private static final String ILLEGAL = "<illegal opcode>";

	/* JVM specification mnemonics of the opcodes 0..201, index = opcode */
	private static final String[] JVM_MNEMONICS = {
		"nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4",
		"iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1",
		"bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload",
		"dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1",
		"lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1",
		"dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload",
		"faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore",
		"fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0",
		"lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0",
		"dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3", "iastore",
		"lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore", "pop",
		"pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
		"iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
		"imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv",
		"irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg",
		"ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land",
		"ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d",
		"l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l",
		"d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl",
		"dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq",
		"if_icmpne", "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto",
		"jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn",
		"areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial",
		"invokestatic", "invokeinterface", ILLEGAL, "new", "newarray", "anewarray", "arraylength", "athrow",
		"checkcast", "instanceof", "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull",
		"goto_w", "jsr_w"
	};

	/** Java bytecode mnemonics, index = opcode; unassigned opcodes are "<illegal opcode>". */
	public static final String[] JBC_OPCODE_MNEMONICS = opcodeTable(true);

	/** The bytecodes the HVM implements: the JVM table without breakpoint, impdep1 and impdep2. */
	public static final String[] HVM_JBC_OPCODE_MNEMONICS = opcodeTable(false);

	/**
	 * Built by the same call as HVM_JBC_OPCODE_MNEMONICS, so its contents are equal, but it is a
	 * separate array because opcodeTable allocates a new one on each call.
	 */
	public static final String[] HVM_JBC_OPCODE_MNEMONICS_TETASARTS = opcodeTable(false);

	/**
	 * Bytecodes that one HVM handler can stand for: the short forms of a family followed by their
	 * general form, which is last; every other bytecode forms a group of its own.
	 */
	public static final String[][] HVM_JBC_OPCODE_GROUPS = opcodeGroups();

	/** Native methods of the HVM: C function names in the ELF and UPPAAL constants. */
	public static final String[] NATIVE_METHODS = {
		"org_welrozo_native_nativecall_i", "org_welrozo_jni_nativemethod_i"
	};

	/**
	 * One AVR mnemonic paired with the largest number of clock cycles it can take; both fields are
	 * final, so an entry cannot change after construction.
	 */
	public static class AVRInstruction {
		private final String mnemonic;
		private final int clockCyclesWorstCase;

		public AVRInstruction(String mnemonic, int clockCyclesWorstCase) {
			this.mnemonic = mnemonic;
			this.clockCyclesWorstCase = clockCyclesWorstCase;
		}

		public String getMnemonic() {
			return mnemonic;
		}

		public int getClockCyclesWorstCase() {
			return clockCyclesWorstCase;
		}
	}

	/** AVR instructions as avr-objdump names them, with their worst-case clock cycles. */
	public static final AVRInstruction[] AVR_INSTRUCTIONS = {
		new AVRInstruction("adc", 1), new AVRInstruction("add", 1), new AVRInstruction("adiw", 2),
		new AVRInstruction("and", 1), new AVRInstruction("andi", 1), new AVRInstruction("asr", 1),
		new AVRInstruction("bclr", 1), new AVRInstruction("bld", 1), new AVRInstruction("brbc", 2),
		new AVRInstruction("brbs", 2), new AVRInstruction("brcc", 2), new AVRInstruction("brcs", 2),
		new AVRInstruction("break", 1), new AVRInstruction("breq", 2), new AVRInstruction("brge", 2),
		new AVRInstruction("brhc", 2), new AVRInstruction("brhs", 2), new AVRInstruction("brid", 2),
		new AVRInstruction("brie", 2), new AVRInstruction("brlo", 2), new AVRInstruction("brlt", 2),
		new AVRInstruction("brmi", 2), new AVRInstruction("brne", 2), new AVRInstruction("brpl", 2),
		new AVRInstruction("brsh", 2), new AVRInstruction("brtc", 2), new AVRInstruction("brts", 2),
		new AVRInstruction("brvc", 2), new AVRInstruction("brvs", 2), new AVRInstruction("bset", 1),
		new AVRInstruction("bst", 1), new AVRInstruction("call", 5), new AVRInstruction("cbi", 2),
		new AVRInstruction("cbr", 1), new AVRInstruction("clc", 1), new AVRInstruction("clh", 1),
		new AVRInstruction("cli", 1), new AVRInstruction("cln", 1), new AVRInstruction("clr", 1),
		new AVRInstruction("cls", 1), new AVRInstruction("clt", 1), new AVRInstruction("clv", 1),
		new AVRInstruction("clz", 1), new AVRInstruction("com", 1), new AVRInstruction("cp", 1),
		new AVRInstruction("cpc", 1), new AVRInstruction("cpi", 1), new AVRInstruction("cpse", 3),
		new AVRInstruction("dec", 1), new AVRInstruction("des", 2), new AVRInstruction("eicall", 4),
		new AVRInstruction("eijmp", 2), new AVRInstruction("elpm", 3), new AVRInstruction("eor", 1),
		new AVRInstruction("fmul", 2), new AVRInstruction("fmuls", 2), new AVRInstruction("fmulsu", 2),
		new AVRInstruction("icall", 4), new AVRInstruction("ijmp", 2), new AVRInstruction("in", 1),
		new AVRInstruction("inc", 1), new AVRInstruction("jmp", 3), new AVRInstruction("lac", 2),
		new AVRInstruction("las", 2), new AVRInstruction("lat", 2), new AVRInstruction("ld", 3),
		new AVRInstruction("ldd", 3), new AVRInstruction("ldi", 1), new AVRInstruction("lds", 3),
		new AVRInstruction("lpm", 3), new AVRInstruction("lsl", 1), new AVRInstruction("lsr", 1),
		new AVRInstruction("mov", 1), new AVRInstruction("movw", 1), new AVRInstruction("mul", 2),
		new AVRInstruction("muls", 2), new AVRInstruction("mulsu", 2), new AVRInstruction("neg", 1),
		new AVRInstruction("nop", 1), new AVRInstruction("or", 1), new AVRInstruction("ori", 1),
		new AVRInstruction("out", 1), new AVRInstruction("pop", 2), new AVRInstruction("push", 2),
		new AVRInstruction("rcall", 4), new AVRInstruction("ret", 5), new AVRInstruction("reti", 5),
		new AVRInstruction("rjmp", 2), new AVRInstruction("rol", 1), new AVRInstruction("ror", 1),
		new AVRInstruction("sbc", 1), new AVRInstruction("sbci", 1), new AVRInstruction("sbi", 2),
		new AVRInstruction("sbic", 3), new AVRInstruction("sbis", 3), new AVRInstruction("sbiw", 2),
		new AVRInstruction("sbr", 1), new AVRInstruction("sbrc", 3), new AVRInstruction("sbrs", 3),
		new AVRInstruction("sec", 1), new AVRInstruction("seh", 1), new AVRInstruction("sei", 1),
		new AVRInstruction("sen", 1), new AVRInstruction("ser", 1), new AVRInstruction("ses", 1),
		new AVRInstruction("set", 1), new AVRInstruction("sev", 1), new AVRInstruction("sez", 1),
		new AVRInstruction("sleep", 1), new AVRInstruction("spm", 4), new AVRInstruction("st", 2),
		new AVRInstruction("std", 2), new AVRInstruction("sts", 2), new AVRInstruction("sub", 1),
		new AVRInstruction("subi", 1), new AVRInstruction("swap", 1), new AVRInstruction("tst", 1),
		new AVRInstruction("wdr", 1), new AVRInstruction("xch", 2)
	};

	/** The mnemonics of AVR_INSTRUCTIONS, in the same order. */
	public static final String[] AVR_OPCODE_MNEMONICS = avrMnemonics();

	/**
	 * Builds a 256-entry table covering every value of an opcode byte: all slots start as ILLEGAL,
	 * then the 202 JVM mnemonics fill slots 0 to 201. For example, table[186] stays ILLEGAL, and
	 * table[202] is breakpoint only when withReservedOpcodes is true.
	 */
	private static String[] opcodeTable(boolean withReservedOpcodes) {
		String[] table = new String[256];
		Arrays.fill(table, ILLEGAL);
		// The copy comes before the reserved entries, so slots 202 to 253 stay ILLEGAL except 202
		// itself when the flag is set.
		System.arraycopy(JVM_MNEMONICS, 0, table, 0, JVM_MNEMONICS.length);
		// Without the flag, as for both HVM tables, breakpoint, impdep1 and impdep2 stay ILLEGAL.
		if (withReservedOpcodes) {
			table[202] = "breakpoint";
			table[254] = "impdep1";
			table[255] = "impdep2";
		}
		return table;
	}

	/**
	 * Builds one group for each of the ten load and store families, in the order short forms then
	 * general form, e.g. {iload_0, iload_1, iload_2, iload_3, iload}, then one single-member group
	 * for every other legal HVM mnemonic in ascending opcode order; ILLEGAL never appears in a
	 * group.
	 */
	private static String[][] opcodeGroups() {
		String[] families = {"iload", "lload", "fload", "dload", "aload", "istore", "lstore", "fstore", "dstore", "astore"};
		List<String[]> groups = new ArrayList<String[]>();
		List<String> grouped = new ArrayList<String>();
		for (String family : families) {
			String[] group = {family + "_0", family + "_1", family + "_2", family + "_3", family};
			groups.add(group);
			// grouped collects the 50 mnemonics already placed (ten families of five), so the
			// second pass does not add them again as single-member groups.
			grouped.addAll(Arrays.asList(group));
		}
		// Reads HVM_JBC_OPCODE_MNEMONICS, which must already be initialized when this runs.
		for (String mnemonic : HVM_JBC_OPCODE_MNEMONICS) {
			if (!ILLEGAL.equals(mnemonic) && !grouped.contains(mnemonic)) {
				groups.add(new String[] {mnemonic});
			}
		}
		return groups.toArray(new String[groups.size()][]);
	}

	/**
	 * Copies the mnemonics by index, so AVR_OPCODE_MNEMONICS[i] names AVR_INSTRUCTIONS[i];
	 * AVR_INSTRUCTIONS must be initialized first.
	 */
	private static String[] avrMnemonics() {
		String[] mnemonics = new String[AVR_INSTRUCTIONS.length];
		for (int i = 0; i < AVR_INSTRUCTIONS.length; i++) {
			mnemonics[i] = AVR_INSTRUCTIONS[i].getMnemonic();
		}
		return mnemonics;
	}
}
