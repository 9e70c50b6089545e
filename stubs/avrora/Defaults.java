/*
 * Stand-in for Avrora (no registry serves it): picks the program reader for an input format; only
 * AVR ELF files are read ("auto" or "elf"), through binutils-avr.
 */
package avrora;

import avrora.core.ProgramReader;

public class Defaults {

	public static ProgramReader getProgramReader(String format) {
		if ("auto".equals(format) || "elf".equals(format)) {
			return new ProgramReader();
		}
		throw new IllegalArgumentException("Unknown program format: " + format);
	}
}
