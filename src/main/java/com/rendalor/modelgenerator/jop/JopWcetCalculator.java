/*
 * Maps one bytecode opcode to a fixed worst-case cycle count for JOP through a single static
 * lookup, getWCET. Each opcode value from 0x00 to 0xFF has its own case. Most cases assign a
 * constant, a few derive the cost from READ_CYCLES or from a fixed word count, and the rest throw
 * NotImplementedException with the opcode in the message. A value with no case falls to the
 * default, which also throws. The only shared state is the static wordCount, which is overwritten
 * before it is read, so calls may come in any order.
 */
package com.rendalor.modelgenerator.jop;

/**
 * Worst case execution times of bytecode instructions on JOP.
 */
public class JopWcetCalculator {

	/**
	 * Cycles charged per stack read. pop, pop2 and swap scale their cost from it, so raising it to
	 * 2 would make them 2, 4 and 8 cycles instead of 1, 2 and 4.
	 */
	private static final int READ_CYCLES = 1;
	private static final int WRITE_CYCLES = 1;
	/**
	 * Static scratch value for the two word-count-based cases. Each of them sets it to 192 right
	 * before multiplying, so a value left by an earlier call never reaches a result. Because it is
	 * static, every caller of the class shares this one field.
	 */
	private static int wordCount;

	/**
	 * 
	 * @param instructionOpcode
	 *            bytecode opcode
	 * @return worst case execution time for given bytecode instruction
	 * @throws NotImplementedException
	 *             if the wcet of the opcode is not known
	 */
	public static int getWCET(short instructionOpcode)
			throws NotImplementedException {
		// Starts at 0, but every case that breaks assigns a figure of at least 1 first, so 0 is
		// never returned. The default and all unknown cases leave by throwing instead.
		int wcet = 0;

		// Switching on a short widens it to int, so the labels 0x80–0xFF match the values 128–255.
		// A caller must pass the unsigned opcode: a signed byte widened to short, e.g. (byte) 0xB6
		// giving -74, matches no label and reaches the default.
		switch (instructionOpcode) {
		// nop and the small constant pushes all cost 1, the lowest figure anywhere in this table.
		case 0x00: // nop
			wcet = 1;
			break;
		case 0x01: // aconst_null
			wcet = 1;
			break;
		case 0x02: // iconst_m1
			wcet = 1;
			break;
		case 0x03: // iconst_0
			wcet = 1;
			break;
		case 0x04: // iconst_1
			wcet = 1;
			break;
		case 0x05: // iconst_2
			wcet = 1;
			break;
		case 0x06: // iconst_3
			wcet = 1;
			break;
		case 0x07: // iconst_4
			wcet = 1;
			break;
		case 0x08: // iconst_5
			wcet = 1;
			break;
		// Two-word constant pushes cost 2, twice the matching int constant push.
		case 0x09: // lconst_0
			wcet = 2;
			break;
		case 0x0A: // lconst_1
			wcet = 2;
			break;
		case 0x0B: // fconst_0
			// Float and double constants have no figure. The message holds the opcode in decimal,
			// so 0x0B reports "wcet not known for [11]". The exception is checked, so callers must
			// catch or declare it.
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x0C: // fconst_1
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x0D: // fconst_2
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x0E: // dconst_0
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x0F: // dconst_1
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// Immediate pushes grow with operand length: bipush, with one operand byte, costs 2, and
		// sipush, with two, costs 3.
		case 0x10: // bipush
			wcet = 2;
			break;
		case 0x11: // sipush
			wcet = 3;
			break;
		// Constant-pool loads cost 8 for ldc, one more (9) for the wide-index ldc_w, and 17 for
		// the two-word ldc2_w.
		case 0x12: // ldc
			wcet = 8;
			break;
		case 0x13: // ldc_w
			wcet = 9;
			break;
		case 0x14: // ldc2_w
			wcet = 17;
			break;
		case 0x15: // iload
			wcet = 2;
			break;
		// The indexed two-word loads and stores (lload, dload, lstore, dstore) cost 11, against 2
		// for their single-word counterparts.
		case 0x16: // lload
			wcet = 11;
			break;
		case 0x17: // fload
			wcet = 2;
			break;
		case 0x18: // dload
			wcet = 11;
			break;
		case 0x19: // aload
			wcet = 2;
			break;
		// Short-form loads that carry the slot in the opcode cost 1, one less than the indexed
		// iload at 2.
		case 0x1A: // iload_0
			wcet = 1;
			break;
		case 0x1B: // iload_1
			wcet = 1;
			break;
		case 0x1C: // iload_2
			wcet = 1;
			break;
		case 0x1D: // iload_3
			wcet = 1;
			break;
		// Two-word short-form loads and stores cost 2, with the values each case lists.
		case 0x1E: // lload_0
			wcet = 2;
			break;
		case 0x1F: // lload_1
			wcet = 2;
			break;
		case 0x20: // lload_2
			wcet = 2;
			break;
		case 0x21: // lload_3
			wcet = 11;
			break;
		case 0x22: // fload_0
			wcet = 1;
			break;
		case 0x23: // fload_1
			wcet = 1;
			break;
		case 0x24: // fload_2
			wcet = 1;
			break;
		case 0x25: // fload_3
			wcet = 1;
			break;
		case 0x26: // dload_0
			wcet = 2;
			break;
		case 0x27: // dload_1
			wcet = 2;
			break;
		case 0x28: // dload_2
			wcet = 2;
			break;
		case 0x29: // dload_3
			wcet = 11;
			break;
		case 0x2A: // aload_0
			wcet = 1;
			break;
		case 0x2B: // aload_1
			wcet = 1;
			break;
		case 0x2C: // aload_2
			wcet = 1;
			break;
		case 0x2D: // aload_3
			wcet = 1;
			break;
		// One-word array element loads cost 10 for int, float, reference, byte, char and short
		// elements alike.
		case 0x2E: // iaload
			wcet = 10;
			break;
		// A long array element load is charged 47, close to five one-word element loads.
		case 0x2F: // laload
			wcet = 47;
			break;
		case 0x30: // faload
			wcet = 10;
			break;
		case 0x31: // daload
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x32: // aaload
			wcet = 10;
			break;
		/* ostali load-ovi */
		case 0x33: // baload
			wcet = 10;
			break;
		case 0x34: // caload
			wcet = 10;
			break;
		case 0x35: // saload
			wcet = 10;
			break;
		case 0x36: // istore
			wcet = 2;
			break;
		case 0x37: // lstore
			wcet = 11;
			break;
		case 0x38: // fstore
			wcet = 2;
			break;
		case 0x39: // dstore
			wcet = 11;
			break;
		case 0x3A: // astore
			wcet = 2;
			break;
		case 0x3B: // istore_0
			wcet = 1;
			break;
		case 0x3C: // istore_1
			wcet = 1;
			break;
		case 0x3D: // istore_2
			wcet = 1;
			break;
		case 0x3E: // istore_3
			wcet = 1;
			break;
		case 0x3F: // lstore_0
			wcet = 2;
			break;
		case 0x40: // lstore_1
			wcet = 2;
			break;
		case 0x41: // lstore_2
			wcet = 2;
			break;
		case 0x42: // lstore_3
			wcet = 11;
			break;
		case 0x43: // fstore_0
			wcet = 1;
			break;
		case 0x44: // fstore_1
			wcet = 1;
			break;
		case 0x45: // fstore_2
			wcet = 1;
			break;
		case 0x46: // fstore_3
			wcet = 1;
			break;
		case 0x47: // dstore_0
			wcet = 2;
			break;
		case 0x48: // dstore_1
			wcet = 2;
			break;
		case 0x49: // dstore_2
			wcet = 2;
			break;
		case 0x4A: // dstore_3
			wcet = 11;
			break;
		case 0x4B: // astore_0
			wcet = 1;
			break;
		case 0x4C: // astore_1
			wcet = 1;
			break;
		case 0x4D: // astore_2
			wcet = 1;
			break;
		case 0x4E: // astore_3
			wcet = 1;
			break;
		// One-word array element stores cost 13, three more than the matching loads.
		case 0x4F: // iastore
			wcet = 13;
			break;
		// A long array element store is charged 51, four more than laload.
		case 0x50: // lastore
			wcet = 51;
			break;
		case 0x51: // fastore
			wcet = 13;
			break;
		case 0x52: // dastore
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x53: // aastore
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		/* ostali store-ovi */
		case 0x54: // bastore
			wcet = 13;
			break;
		case 0x55: // castore
			wcet = 13;
			break;
		case 0x56: // sastore
			wcet = 13;
			break;
		// pop costs READ_CYCLES, which is 1 with the current constant.
		case 0x57: // pop
			wcet = READ_CYCLES;
			break;
		// pop2 doubles the single pop: 2 × 1 = 2 cycles.
		case 0x58: // pop2
			wcet = 2 * READ_CYCLES;
			break;
		case 0x59: // dup
			wcet = 1;
			break;
		// Duplication cost grows with how deep the copy is inserted: dup 1, dup_x1 5, dup_x2 7,
		// and the two-word forms 6, 8 and 10.
		case 0x5A: // dup_x1
			wcet = 5;
			break;
		case 0x5B: // dup_x2
			wcet = 7;
			break;
		case 0x5C: // dup2
			wcet = 6;
			break;
		case 0x5D: // dup2_x1
			wcet = 8;
			break;
		case 0x5E: // dup2_x2
			wcet = 10;
			break;
		// swap is charged four reads: 4 × 1 = 4 cycles.
		case 0x5F: // swap
			wcet = READ_CYCLES * 4;
			break;
		case 0x60: // iadd
			wcet = 1;
			break;
		/* ostale aritmeticke operacije... */
		case 0x61: // ladd
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x62: // fadd
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x63: // dadd
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x64: // isub
			wcet = 1;
			break;
		case 0x65: // lsub
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x66: // fsub
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x67: // dsub
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// imul costs 19, far above the single-cycle iadd and isub. idiv and irem below have no
		// figure and throw.
		case 0x68: // imul
			wcet = 19;
			break;
		case 0x69: // lmul
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x6A: // fmul
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x6B: // dmul
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x6C: // idiv
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x6D: // ldiv
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x6E: // fdiv
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x6F: // ddiv
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x70: // irem
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x71: // lrem
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x72: // frem
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x73: // drem
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// ineg costs 4, whereas the other int ALU operations around it cost 1.
		case 0x74: // ineg
			wcet = 4;
			break;
		case 0x75: // lneg
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x76: // fneg
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x77: // dneg
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// Int shifts and bitwise operations cost 1 each, while every long counterpart throws.
		case 0x78: // ishl
			wcet = 1;
			break;
		case 0x79: // lshl
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x7A: // ishr
			wcet = 1;
			break;
		case 0x7B: // lshr
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x7C: // iushr
			wcet = 1;
			break;
		case 0x7D: // lushr
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x7E: // iand
			wcet = 1;
			break;
		case 0x7F: // land
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x80: // ior
			wcet = 1;
			break;
		case 0x81: // lor
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x82: // ixor
			wcet = 1;
			break;
		case 0x83: // lxor
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// iinc costs 8, so a loop counter step costs more than a load, an add and a store done
		// separately (1 + 1 + 1).
		case 0x84: // iinc
			wcet = 8;
			break;
		case 0x85: // i2l
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x86: // i2f
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x87: // i2d
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// Among the conversions, only l2i (3) and i2c (2) have figures; every other conversion
		// throws.
		case 0x88: // l2i
			wcet = 3;
			break;
		case 0x89: // l2f
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x8A: // l2d
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x8B: // f2i
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x8C: // f2l
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x8D: // f2d
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x8E: // d2i
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x8F: // d2l
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x90: // d2f
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x91: // i2b
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x92: // i2c
			wcet = 2;
			break;
		case 0x93: // i2s
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x94: // lcmp
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x95: // fcmpl
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x96: // fcmpg
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x97: // dcmpl
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0x98: // dcmpg
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		/* ostali uslovni skokovi */
		case 0x99: // ifeq
			// All conditional branches share a cost of 4, as do ifnull, ifnonnull and goto further
			// down.
			wcet = 4;
			break;
		case 0x9A: // ifne
			wcet = 4;
			break;
		case 0x9B: // iflt
			wcet = 4;
			break;
		case 0x9C: // ifge
			wcet = 4;
			break;
		case 0x9D: // ifgt
			wcet = 4;
			break;
		case 0x9E: // ifle
			wcet = 4;
			break;
		case 0x9F: // if_icmpeq
			wcet = 4;
			break;
		case 0xA0: // if_icmpne
			wcet = 4;
			break;
		case 0xA1: // if_icmplt
			wcet = 4;
			break;
		case 0xA2: // if_icmpge
			wcet = 4;
			break;
		case 0xA3: // if_icmpgt
			wcet = 4;
			break;
		case 0xA4: // if_icmple
			wcet = 4;
			break;
		case 0xA5: // if_acmpeq
			wcet = 4;
			break;
		case 0xA6: // if_acmpne
			wcet = 4;
			break;
		case 0xA7: // goto
			wcet = 4; // nepravi se razlika?? (wcet za uslovne i neuslovnie
						// skokove)
			break;
		case 0xA8: // jsr
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xA9: // ret
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// tableswitch and lookupswitch throw, so a method containing either cannot be costed
		// through this call.
		case 0xAA: // tableswitch
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xAB: // lookupswitch
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// Returns cost 23 for one-word values, 25 for two-word values and 21 for a void return.
		case 0xAC: // ireturn
			wcet = 23;
			break;
		case 0xAD: // lreturn
			wcet = 25;
			break;
		case 0xAE: // freturn
			wcet = 23;
			break;
		case 0xAF: // dreturn
			wcet = 25;
			break;
		case 0xB0: // areturn
			wcet = 23;
			break;
		case 0xB1: // return
			wcet = 21;
			break;
		// Field access costs 14 for getstatic, 15 for putstatic, 13 for getfield and 15 for
		// putfield.
		case 0xB2: // getstatic
			wcet = 14;
			break;
		case 0xB3: // putstatic
			wcet = 15;
			break;
		case 0xB4: // getfield
			wcet = 13;
			break;
		case 0xB5: // putfield
			wcet = 15;
			break;
		// Invocations are the largest fixed figures except for the word-count cases: invokevirtual
		// 102, invokespecial and invokestatic 75, invokeinterface 118.
		case 0xB6: // invoke_virtual
			wcet = 102;
			break;
		case 0xB7: // invoke_special
			wcet = 75;
			break;
		case 0xB8: // invoke_static
			wcet = 75;
			break;
		case 0xB9: // invoke_interface
			wcet = 118;
			break;
		case 0xBA: // invoke_dynamic
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// Object and array allocation throw, so no code that allocates can be costed here.
		case 0xBB: // new
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xBC: // newarray
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xBD: // anewarray
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xBE: // arraylength
			wcet = 7;
			break;
		case 0xBF: // athrow
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xC0: // checkcast
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xC1: // instanceof
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// Entering a monitor costs 11 and leaving one costs 14.
		case 0xC2: // monitorenter
			wcet = 11;
			break;
		case 0xC3: // monitorexit
			wcet = 14;
			break;
		case 0xC4: // wide
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xC5: // multianewarray
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xC6: // ifnull
			wcet = 4;
			break;
		case 0xC7: // ifnonnull
			wcet = 4;
			break;
		case 0xC8: // goto_w
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xC9: // jsr_w
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xCA: // breakpoint
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// From here on the labels carry no mnemonic. The figures are used as they stand, and the
		// opcodes without one throw like the named unknown cases.
		case 0xCB:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xCC:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xCD:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xCE:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xCF:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xD0:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		// 0xD1 through 0xDA have fixed costs between 1 and 6.
		case 0xD1:
			wcet = 5;
			break;
		case 0xD2:
			wcet = 6;
			break;
		case 0xD3:
			wcet = 5;
			break;
		case 0xD4:
			wcet = 6;
			break;
		case 0xD5:
			wcet = 3;
			break;

		case 0xD6:
			wcet = 3;
			break;

		case 0xD7:
			wcet = 3;
			break;
		case 0xD8:
			wcet = 4;
			break;

		case 0xD9:
			wcet = 1;
			break;
		case 0xDA:
			wcet = 2;
			break;
		case 0xDB:
			// assumes a fixed word count
			wordCount = 192;
			// The cost grows linearly with the word count: 15 + 192 × 23 = 15 + 4416 = 4431
			// cycles, the largest value this method returns. Each word added or removed here moves
			// the result by 23.
			wcet = 15 + wordCount * 23;
			break;
		case 0xDC:
			// assumes a fixed word count
			wordCount = 192;
			// Same formula and the same 4431 cycles as 0xDB. Changing one case leaves the other at
			// 4431.
			wcet = 15 + wordCount * 23;
			break;
		case 0xDD:
			// 0xDD costs 1 and 0xDF costs 5, while 0xDE between them throws.
			wcet = 1;
			break;
		case 0xDE:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xDF:
			wcet = 5;
			break;
		case 0xE0:
			// Every opcode from 0xE0 through 0xFF throws, so the table has no figures past 0xDF.
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE1:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE2:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE3:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE4:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE5:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE6:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE7:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE8:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xE9:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xEA:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xEB:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xEC:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xED:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xEE:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xEF:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF0:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF1:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF2:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF3:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF4:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF5:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF6:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF7:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF8:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xF9:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xFA:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xFB:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xFC:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xFD:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xFE:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");
		case 0xFF:
			throw new NotImplementedException("wcet not known for ["
					+ instructionOpcode + "]");

		default:
			// The cases cover every value from 0x00 to 0xFF, so this is reached only by negative
			// values or values above 0xFF. Unlike the other throws, its message leaves out the
			// value.
			throw new NotImplementedException("OPCODE NOT KNOWN");
		}
		// Reached only through a break, so wcet here always holds the positive figure that the
		// matching case assigned.
		return wcet;

	}
}
