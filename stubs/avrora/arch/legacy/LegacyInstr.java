/*
 * Stand-in for Avrora (no registry serves it): one AVR instruction as avr-objdump prints it. For
 * rcall the operand is the callee's word offset from the next instruction, for call the callee's
 * word address, in decimal.
 */
package avrora.arch.legacy;

public class LegacyInstr {

	private final String name;
	private final int size;
	private final String operands;

	public LegacyInstr(String name, int size, String operands) {
		this.name = name;
		this.size = size;
		this.operands = operands;
	}

	public String getName() {
		return name;
	}

	public String getVariant() {
		return name;
	}

	/** Size in bytes, 2 or 4. */
	public int getSize() {
		return size;
	}

	public String getOperands() {
		return operands;
	}
}
