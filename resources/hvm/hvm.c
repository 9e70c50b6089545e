/*
 * Example HVM, the input of HvmBuilder: a tiny Java bytecode interpreter for the ATmega2560.
 * methodInterpreter runs process_jbc, whose loop dispatches each bytecode through the handler
 * table (one eicall); every bytecode has a handler handle<MNEMONIC>_OPCODE, the invoke handlers
 * call a native method through a function pointer (eicall). Each loop carries //@loopbound=N at
 * the end of its condition's line.
 */
#include <stdint.h>

#define HANDLER __attribute__((noinline, used))

typedef void (*handler_t)(void);

const uint8_t *code;
uint16_t pc;
int16_t stack[16];
uint8_t sp;
int16_t heap[16];
volatile uint8_t trace;
uint8_t running;

HANDLER void push(int16_t value)
{
	stack[sp++ & 15] = value;
}

HANDLER int16_t pop(void)
{
	return stack[--sp & 15];
}

/* The native methods, C functions named like the UPPAAL constants */
HANDLER void org_welrozo_native_nativecall_i(void)
{
	push(42);
}

HANDLER void org_welrozo_jni_nativemethod_i(void)
{
	int16_t sum = 0;
	for (uint8_t i = 0; i < sp; i++) sum += stack[i & 15]; //@loopbound=16
	push(sum);
}

handler_t natives[2] = {org_welrozo_native_nativecall_i, org_welrozo_jni_nativemethod_i};

/* Handlers with their own bodies */
HANDLER void handleBIPUSH_OPCODE(void) { push((int8_t) code[pc++]); }
HANDLER void handleIADD_OPCODE(void) { push(pop() + pop()); }
HANDLER void handleISUB_OPCODE(void) { int16_t b = pop(); push(pop() - b); }
HANDLER void handleIRETURN_OPCODE(void) { running = 0; }
HANDLER void handleRETURN_OPCODE(void) { pop(); running = 0; }
HANDLER void handleGOTO_OPCODE(void) { pc += (int8_t) code[pc + 1] - 1; }

HANDLER void handleIF_ICMPEQ_OPCODE(void)
{
	int16_t b = pop();
	if (pop() == b)
		pc += (int8_t) code[pc + 1] - 1;
	else
		pc += 2;
}

HANDLER void handleNEWARRAY_OPCODE(void)
{
	uint8_t length = pop() & 15;
	for (uint8_t i = 0; i < length; i++) heap[i] = 0; //@loopbound=15
	push(0);
	pc++;
}

/* A call to a native method: the operand selects it */
HANDLER void handleINVOKEVIRTUAL_OPCODE(void) { natives[code[pc] & 1](); pc += 2; }
HANDLER void handleINVOKESPECIAL_OPCODE(void) { natives[code[pc + 1] & 1](); pc += 2; }
HANDLER void handleINVOKESTATIC_OPCODE(void) { pc += 2; natives[code[pc - 1] & 1](); }

/*
 * Every bytecode in opcode order, X for a handler generated here, S for one written above; 186
 * is the only illegal opcode between them.
 */
#define OPCODES_TO_185 \
	X(NOP) X(ACONST_NULL) X(ICONST_M1) X(ICONST_0) X(ICONST_1) X(ICONST_2) X(ICONST_3) \
	X(ICONST_4) X(ICONST_5) X(LCONST_0) X(LCONST_1) X(FCONST_0) X(FCONST_1) X(FCONST_2) \
	X(DCONST_0) X(DCONST_1) S(BIPUSH) X(SIPUSH) X(LDC) X(LDC_W) X(LDC2_W) X(ILOAD) X(LLOAD) \
	X(FLOAD) X(DLOAD) X(ALOAD) X(ILOAD_0) X(ILOAD_1) X(ILOAD_2) X(ILOAD_3) X(LLOAD_0) \
	X(LLOAD_1) X(LLOAD_2) X(LLOAD_3) X(FLOAD_0) X(FLOAD_1) X(FLOAD_2) X(FLOAD_3) X(DLOAD_0) \
	X(DLOAD_1) X(DLOAD_2) X(DLOAD_3) X(ALOAD_0) X(ALOAD_1) X(ALOAD_2) X(ALOAD_3) X(IALOAD) \
	X(LALOAD) X(FALOAD) X(DALOAD) X(AALOAD) X(BALOAD) X(CALOAD) X(SALOAD) X(ISTORE) \
	X(LSTORE) X(FSTORE) X(DSTORE) X(ASTORE) X(ISTORE_0) X(ISTORE_1) X(ISTORE_2) X(ISTORE_3) \
	X(LSTORE_0) X(LSTORE_1) X(LSTORE_2) X(LSTORE_3) X(FSTORE_0) X(FSTORE_1) X(FSTORE_2) \
	X(FSTORE_3) X(DSTORE_0) X(DSTORE_1) X(DSTORE_2) X(DSTORE_3) X(ASTORE_0) X(ASTORE_1) \
	X(ASTORE_2) X(ASTORE_3) X(IASTORE) X(LASTORE) X(FASTORE) X(DASTORE) X(AASTORE) \
	X(BASTORE) X(CASTORE) X(SASTORE) X(POP) X(POP2) X(DUP) X(DUP_X1) X(DUP_X2) X(DUP2) \
	X(DUP2_X1) X(DUP2_X2) X(SWAP) S(IADD) X(LADD) X(FADD) X(DADD) S(ISUB) X(LSUB) X(FSUB) \
	X(DSUB) X(IMUL) X(LMUL) X(FMUL) X(DMUL) X(IDIV) X(LDIV) X(FDIV) X(DDIV) X(IREM) X(LREM) \
	X(FREM) X(DREM) X(INEG) X(LNEG) X(FNEG) X(DNEG) X(ISHL) X(LSHL) X(ISHR) X(LSHR) X(IUSHR) \
	X(LUSHR) X(IAND) X(LAND) X(IOR) X(LOR) X(IXOR) X(LXOR) X(IINC) X(I2L) X(I2F) X(I2D) \
	X(L2I) X(L2F) X(L2D) X(F2I) X(F2L) X(F2D) X(D2I) X(D2L) X(D2F) X(I2B) X(I2C) X(I2S) \
	X(LCMP) X(FCMPL) X(FCMPG) X(DCMPL) X(DCMPG) X(IFEQ) X(IFNE) X(IFLT) X(IFGE) X(IFGT) \
	X(IFLE) S(IF_ICMPEQ) X(IF_ICMPNE) X(IF_ICMPLT) X(IF_ICMPGE) X(IF_ICMPGT) X(IF_ICMPLE) \
	X(IF_ACMPEQ) X(IF_ACMPNE) S(GOTO) X(JSR) X(RET) X(TABLESWITCH) X(LOOKUPSWITCH) \
	S(IRETURN) X(LRETURN) X(FRETURN) X(DRETURN) X(ARETURN) S(RETURN) X(GETSTATIC) \
	X(PUTSTATIC) X(GETFIELD) X(PUTFIELD) S(INVOKEVIRTUAL) S(INVOKESPECIAL) S(INVOKESTATIC) \
	X(INVOKEINTERFACE)
#define OPCODES_FROM_187 \
	X(NEW) S(NEWARRAY) X(ANEWARRAY) X(ARRAYLENGTH) X(ATHROW) X(CHECKCAST) X(INSTANCEOF) \
	X(MONITORENTER) X(MONITOREXIT) X(WIDE) X(MULTIANEWARRAY) X(IFNULL) X(IFNONNULL) X(GOTO_W) \
	X(JSR_W)

/* The other handlers only leave a distinct mark in trace */
#define X(NAME) HANDLER void handle##NAME##_OPCODE(void) { trace = __COUNTER__; }
#define S(NAME)
OPCODES_TO_185
OPCODES_FROM_187
#undef X
#undef S

#define X(NAME) handle##NAME##_OPCODE,
#define S(NAME) handle##NAME##_OPCODE,
handler_t handlers[256] = {OPCODES_TO_185 0, OPCODES_FROM_187};

/*
 * The interpretation loop: wide (196) prefixes skipped, then one handler call through the table
 * per bytecode
 */
HANDLER void process_jbc(void)
{
	while (running) { //@loopbound=1000
		while (code[pc] == 196) pc++; //@loopbound=2
		handlers[code[pc++]]();
	}
}

HANDLER int16_t methodInterpreter(const uint8_t *method)
{
	code = method;
	pc = 0;
	sp = 0;
	running = 1;
	process_jbc();
	return sp ? stack[(sp - 1) & 15] : 0;
}

/* iconst_2, bipush 40, iadd, invokestatic #0, ireturn */
const uint8_t program[] = {5, 16, 40, 96, 184, 0, 0, 172};

int main(void)
{
	return methodInterpreter(program);
}
