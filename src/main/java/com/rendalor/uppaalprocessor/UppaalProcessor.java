/*
 * Runs the verifyta checker on a model file with a query for the supremum of cyclecounter and
 * returns the matching result line after "WCET is: ". The constructor first makes sure ./query.q
 * exists. processUppaalModel then starts the process, collects its tagged output through
 * getProcessOutPut and trims it with getParsedOutput.
 */
package com.rendalor.uppaalprocessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UppaalProcessor {

	private String filepath;
	private File queryFile;

	public UppaalProcessor(String modelFilePath) throws IOException {
		this.filepath = modelFilePath;
		queryFile = constructQueryFile();
	}

	/**
	 * The file is written only when absent, so an existing ./query.q is reused whatever it
	 * contains.
	 */
	private File constructQueryFile() throws IOException {
		File file = new File("./query.q");
		if (!file.exists()) {
			file.createNewFile();
			FileWriter fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("sup: cyclecounter");
			out.close();
		}

		return file;
	}

	/**
	 * Returns an empty string on non-Linux systems or when the run throws, since exceptions are
	 * only printed.
	 */
	public String processUppaalModel() {
		String parsedOutput = "";
		if (isLinuxOs()) {
			try {
				Process process = Runtime.getRuntime().exec(
						"verifyta " + filepath + " " + "./query.q");
				String output = getProcessOutPut(process);
				parsedOutput = getParsedOutput(output);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return parsedOutput;
	}

	// Extracts the line of the verifier output that reports the cyclecounter bound.
	private String getParsedOutput(String output) {
		String parsedOutput = "";
		if (output.contains("cyclecounter")) {
			parsedOutput = output.substring(output.indexOf("cyclecounter"));
			// Every collected line ends in a newline, so this cuts at the end of the match's line,
			// e.g. "[Stdout] cyclecounter <= 8\n" gives "cyclecounter <= 8".
			parsedOutput = parsedOutput.substring(0,
					parsedOutput.indexOf("\n"));
		}

		return "WCET is: " + parsedOutput;
	}

	/**
	 * Drains all of stdout before stderr, so stdout lines always come first.
	 */
	private String getProcessOutPut(Process process) throws IOException {
		String line;
		String stdoutString = "";
		String stderrString = "";
		InputStream stdout = process.getInputStream();
		InputStream stderr = process.getErrorStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stdout));
		while ((line = reader.readLine()) != null) {
			stdoutString += "[Stdout] " + line + "\n";
		}
		reader.close();
		reader = new BufferedReader(new InputStreamReader(stderr));
		while ((line = reader.readLine()) != null) {
			stderrString += "[Stderr] " + line + "\n";
		}
		reader.close();
		return stdoutString + stderrString;
	}

	private boolean isLinuxOs() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

}
