package com.rendalor.ircfg;

public class Instruction {
	/* The line number in the class file */
	private int linenumber;
	/* The JBC opcode*/
	private int opcode;
	/* The mnemonic for this opcode*/
	private String mnemonic;
	/* This instruction's operands if exist */
	private String operands;
	/* Indicating whether or not this is a method invoke instruction */
	private boolean methodinvoke;
	/* Indicating whether or not this is a native JVM instruction */
	private boolean nativecall;
	/* Instruction's id in the basic block in which belongs to */
	private int id; 
	
	/**
	 * Construct an instruction based on the byte code opcode
	 * @param opcode -- The byte code opcode
	 */
	public Instruction(int opcode) {
		this.opcode = opcode;
		methodinvoke = false;
		nativecall = false;
	}
	
	/**
	 * Construct an instruction based on its mnemonic
	 * @param mnemonic -- The mnemonic of the instruction 
	 */
	public Instruction(String mnemonic) {
		this.mnemonic = mnemonic;
	}
	
	public void setLinenumber(int linenumber){
		this.linenumber = linenumber;
	}
	
	public int getLinenumber(){
		return linenumber;
	}
	
	public void setOpcode(int opcode){
		this.opcode = opcode;
	}
	
	public int getOpcode(){
		return opcode;
	}
	
	public void setOperands(String operands){
		this.operands = operands;
	}
	
	public String getOperands(){
		return operands;
	}
	
	public void setMnemonic(String mnemonic){
		this.mnemonic = mnemonic;
	}
	
	public String getMnemonic(){
		return mnemonic;
	}
	
	public void setMethodinvoke(boolean methodinvoke) {
		this.methodinvoke = methodinvoke;
	}
	
	public boolean isMethodinvoke() {
		return methodinvoke;
	}
	
	public void setNativeCall(boolean nativeCall) {
		this.nativecall = nativeCall;
	}
	
	public boolean isNativecall() {
		return nativecall;
	}
	
	/**
	 * Set by BasicBlock.addInstruction to the index in that block at the time of adding.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
		
}
