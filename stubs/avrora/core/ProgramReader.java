/*
 * Stand-in for Avrora (no registry serves it): reads an AVR ELF through binutils-avr, taking the
 * function symbols from "avr-objdump -t" and the instructions from "avr-objdump -d".
 */
package avrora.core;

import avrora.arch.legacy.LegacyInstr;

import cck.util.Options;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgramReader {

	/* "0000011e g     F .text	00000016 main": address, seven flag characters, section, size, name */
	private static final Pattern SYMBOL = Pattern.compile("([0-9a-fA-F]+) (.{7}) (\\S+)\t[0-9a-fA-F]+ (\\S+)");
	/* "  122:	0e 94 88 00 	call	0x110	; 0x110 <func>": address, then tab-separated fields */
	private static final Pattern ADDRESS = Pattern.compile("\\s*([0-9a-fA-F]+):");

	public final Options options = new Options();

	/**
	 * Reads the ELF by running avr-objdump twice, so binutils-avr must be on the PATH, and a run
	 * that exits with a non-zero code becomes an IOException. Avrora's own ELF reader, by
	 * contrast, parses the file in Java without an external tool.
	 */
	public Program read(String[] args) throws IOException {
		if (args.length != 1) {
			throw new IllegalArgumentException("Expected one program file, got " + args.length);
		}
		String file = args[0];
		if (!new File(file).isFile()) {
			throw new FileNotFoundException(file);
		}

		SourceMapping sourceMapping = new SourceMapping();
		TreeSet<Integer> entries = new TreeSet<Integer>();
		TreeMap<Integer, String> functions = new TreeMap<Integer, String>();
		for (String line : objdump("-t", file)) {
			Matcher matcher = SYMBOL.matcher(line);
			if (matcher.matches() && matcher.group(2).indexOf('F') >= 0) {
				int address = Integer.parseInt(matcher.group(1), 16);
				entries.add(address);
				functions.put(address, matcher.group(4));
			}
		}
		for (Integer address : functions.keySet()) {
			sourceMapping.addLocation(functions.get(address), address);
		}

		TreeMap<Integer, LegacyInstr> instructions = new TreeMap<Integer, LegacyInstr>();
		TreeMap<Integer, Integer> targets = new TreeMap<Integer, Integer>();
		for (String line : objdump("-d", "-z", file)) {
			String[] fields = line.split("\t");
			Matcher matcher = ADDRESS.matcher(fields[0]);
			if (fields.length < 3 || !matcher.matches()) {
				continue;
			}
			int address = Integer.parseInt(matcher.group(1), 16);
			int size = fields[1].trim().split(" +").length;
			String name = fields[2].trim();
			String operands = (fields.length > 3 && !fields[3].startsWith(";")) ? fields[3].trim() : "";

			if (ControlFlowGraph.hasDirectTarget(name)) {
				int target = getTarget(address, size, operands);
				targets.put(address, target);
				if (ControlFlowGraph.isDirectCall(name)) {
					operands = Integer.toString(name.equals("call") ? target / 2 : (target - (address + size)) / 2);
				}
			}
			instructions.put(address, new LegacyInstr(name, size, operands));
		}

		return new Program(sourceMapping, new ControlFlowGraph(instructions, targets, entries));
	}

	/**
	 * The target is the last operand: relative (".+4", ".-8", counted from the next instruction)
	 * or absolute ("0x110").
	 */
	private static int getTarget(int address, int size, String operands) throws IOException {
		String operand = operands.substring(operands.lastIndexOf(',') + 1).trim();
		try {
			if (operand.startsWith(".")) {
				return address + size + Integer.parseInt(operand.substring(1).replace("+", ""));
			}
			return Integer.decode(operand);
		} catch (NumberFormatException e) {
			throw new IOException("Cannot read the target of the instruction at 0x" + Integer.toHexString(address) + ": " + operands);
		}
	}

	private static List<String> objdump(String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add("avr-objdump");
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).start();
		List<String> lines = readLines(process.getInputStream());
		List<String> errors = readLines(process.getErrorStream());
		int exitCode;
		try {
			exitCode = process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for avr-objdump");
		}
		if (exitCode != 0) {
			throw new IOException(String.join(" ", command) + " failed: " + String.join("\n", errors));
		}
		return lines;
	}

	private static List<String> readLines(InputStream stream) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}
}
