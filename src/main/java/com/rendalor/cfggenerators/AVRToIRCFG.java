package com.rendalor.cfggenerators;

import avrora.Defaults;
import avrora.arch.legacy.LegacyInstr;
import avrora.core.ControlFlowGraph.Block;
import avrora.core.ControlFlowGraph.Edge;
import avrora.core.Program;
import avrora.core.ProgramReader;
import avrora.core.SourceMapping;
import avrora.core.SourceMapping.Location;

import cck.util.Option;
import cck.util.Options;

import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.ControlFlowGraphException;
import com.rendalor.ircfg.Instruction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Walks the Avrora CFG from one method's entry block, building one RENDALOR CFG per reached
 * procedure; call edges start a new CFG, normal edges stay inside the current one.
 */
public class AVRToIRCFG implements IIRCFGGenerators{
        //this class encapsulates the process with which the AVR programs are processed in order to result
	//in the RENDALOR internal representation of their control flow graph.

	private class Addr2LineResult{
		public String procedureName;
		public String absolutePath;
		public int lineNumber;
	}
	
	/**
	 * One long-lived avr-addr2line process per program file, queried one address at a time over
	 * its stdin and stdout so the tool is not restarted for every instruction.
	 */
	private class Addr2Line{
		
		private Process addr2line;
		private BufferedWriter stdin;
		private BufferedReader stdout;
		private BufferedReader stderr;

		public Addr2Line(String executable) throws Addr2lineException{
			// With -f each query answers two lines, the function name and then "path:line"; -C
			// demangles the function name.
			String args[] = {"avr-addr2line", "-C", "-f", "-e", executable};
			try {
				this.addr2line = Runtime.getRuntime().exec(args);
			} catch (IOException e) {
				throw new Addr2lineException("Could not execute avr-addr2line properly.");
			}
			this.stdin = new BufferedWriter(new OutputStreamWriter(addr2line.getOutputStream()));
			this.stdout = new BufferedReader(new InputStreamReader(addr2line.getInputStream()));
			this.stderr = new BufferedReader(new InputStreamReader(addr2line.getErrorStream()));
		}

		/**
		 * Writes the address in hex, as avr-addr2line expects, and reads exactly two lines back,
		 * so any other reply shape would desynchronise every later query.
		 */
		public Addr2LineResult obtainByteOffsetInfoDecimal(long basicBlockByteOffset) throws Addr2lineException{
			String source = "";
			Addr2LineResult result = new Addr2LineResult();
			try {
				// The newline ends the query, and the flush is needed or the process never sees it
				// and readLine blocks forever.
				this.stdin.write(Long.toHexString(basicBlockByteOffset) + "\n");
				this.stdin.flush();
				result.procedureName = this.stdout.readLine();
				source = this.stdout.readLine();
			} catch (IOException e) {
				throw(new Addr2lineException("avr-addr2line could not obtain information about the instruction with offset: " + basicBlockByteOffset));
			}			
			// Without debug information the reply is "??:?": the unknown line becomes 0 and the
			// callers' "??" checks refuse the program. A note after the line number, such as
			// " (discriminator 3)", is dropped. A reply without a colon throws
			// ArrayIndexOutOfBounds here rather than Addr2lineException.
			String sourceParts[] = source.split(":");
			result.absolutePath = sourceParts[0];
			result.lineNumber = sourceParts[1].equals("?") ? 0 : Integer.parseInt(sourceParts[1].split(" ")[0]);
			return result;
		}
	}

	
	private static final Options mainOptions = new Options();
	
	  /** The <code>INPUT</code> option selects among the available program formats as input to
	   * Avrora.
	   */
	  private static final Option.Str INPUT = mainOptions.newOption("input", "auto",
	      "This option selects among the available program formats as " +
	      "input to Avrora. For example, the default input format, " +
	      "\"atmel\" selects the assembly language format supported by " +
	      "Atmel's assembler.");
	  
	private final String programLocation;
	private final Program program;
	private final Addr2Line addr2line;

	private static final String CALL_EDGE = "CALL";
	private static final String NORMAL_EDGE = "";

	/**
	 * Caches keyed by Avrora block, so procedures and blocks reached through several paths or
	 * recursion are translated once; they persist for the object's lifetime.
	 */
	private HashMap<Block, ControlFlowGraph> processedCFGs = new HashMap<Block, ControlFlowGraph>();
	private HashMap<Block, BasicBlock> processedBlocks = new HashMap<Block, BasicBlock>();

	//Initialize the AvrToIRCFG class
	//NOTE that this object can be initialized ONCE for a specific program file
	public AVRToIRCFG(String fqMethodName, String programLocation) throws Exception{
		// Avrora's own option set is reused so the "input" option picks the program reader, "auto"
		// by default.
		ProgramReader reader = Defaults.getProgramReader(INPUT.get());
		reader.options.process(mainOptions);
		this.programLocation = programLocation;
		this.addr2line = new Addr2Line(programLocation);
		this.program = reader.read(new String[]{programLocation});
		this.fqMethodName = fqMethodName;
	}

	private String fqMethodName;

	//NOTE that the processed CFGs and blocks are kept in this object,
	//so the IR CFG should be generated only once for each AvrToIRCFG object
	@Override
	public HashMap<String, ControlFlowGraph> generateIRCFG() throws Addr2lineException, AVRToIRCFGException, ControlFlowGraphException{
		SourceMapping srcMap = this.program.getSourceMapping();
		SourceMapping.Location methodLoc = srcMap.getLocation(this.fqMethodName);
		if(methodLoc == null)
			throw(new AVRToIRCFGException("Could not locate the method " + this.fqMethodName));
		
		avrora.core.ControlFlowGraph cfg = this.program.getCFG();
		Block methodBlockEntry = cfg.getBlockStartingAt(methodLoc.lma_addr);
		buildCFGRecursively(methodBlockEntry);

		// Names are made unique first so the stripping step can look methods up by name.
		HashMap<String, ControlFlowGraph> procNameCFGMap = getCleanedCFGMap(this.processedCFGs);
		HashMap<String, ControlFlowGraph> strippedProcNameCFGMap = stripCfgHashMap(fqMethodName, procNameCFGMap); 
		// The CFGs are built, so avr-addr2line is no longer needed.
		this.addr2line.addr2line.destroy();

		return(strippedProcNameCFGMap);		
	}

	/**
	 * Keeps only CFGs reachable from the requested method through invoke links, dropping any that
	 * were renamed or orphaned.
	 */
	private HashMap<String, ControlFlowGraph> stripCfgHashMap(String fqMethodName,
			HashMap<String, ControlFlowGraph> procNameCFGMap) {
		HashMap<String, ControlFlowGraph> strippedCfgs = new HashMap<String, ControlFlowGraph>();
		ControlFlowGraph initialCfg = procNameCFGMap.get(fqMethodName);
		recursivelyAddMethodInvokeCfg(initialCfg, strippedCfgs);
		
		return(strippedCfgs);
	}

	private void recursivelyAddMethodInvokeCfg(ControlFlowGraph cfg,
			HashMap<String, ControlFlowGraph> strippedCfgs) {
		// The containsKey check stops recursion on recursive or mutually recursive calls.
		if(!strippedCfgs.containsKey(cfg.getMethodName())){
			strippedCfgs.put(cfg.getMethodName(), cfg);
			for(BasicBlock invokeBb : cfg.getMethodInvokeList()){
				for(ControlFlowGraph invokeCfg : invokeBb.getMethodInvokeCfg().values())
					recursivelyAddMethodInvokeCfg(invokeCfg, strippedCfgs);
			}
		}
		else{
      //we have already processed this procedure
      return;
		}
	}

	/**
	 * Duplicate method names get a counter appended, for example a second "foo" becomes "foo0" and
	 * a third "foo1"; iteration order of the set decides which copy keeps the plain name.
	 */
	private HashMap<String, ControlFlowGraph> getCleanedCFGMap(
			HashMap<Block, ControlFlowGraph> CFGs) {
		HashMap<String, ControlFlowGraph> cleanedCFGMap = new HashMap<String, ControlFlowGraph>();
		Collection<ControlFlowGraph> cleanedCFGs = cleanCFGforNulls(CFGs.values());

		for(ControlFlowGraph currentCFG: cleanedCFGs){
			String hashString = currentCFG.getMethodName();
			int appendedId = 0;
			while(cleanedCFGMap.containsKey(hashString)){
				hashString = currentCFG.getMethodName() + appendedId++;
			}
			//now save the appended name
			currentCFG.setMethodName(hashString);
			cleanedCFGMap.put(hashString, currentCFG);
		}
		return(cleanedCFGMap);
	}

	/**
	 * An invoked CFG with no blocks is still being built higher in the recursion, meaning a self
	 * or cyclic call, so the link is removed and the call instruction stops being marked as an
	 * invoke.
	 */
	private HashSet<ControlFlowGraph> cleanCFGforNulls(Collection<ControlFlowGraph> CFGs) {
		HashSet<ControlFlowGraph> cleanedCfgs = new HashSet<ControlFlowGraph>();
		cleanedCfgs.addAll(CFGs);
		
		for(ControlFlowGraph cfg: CFGs){
			for(BasicBlock basicBlock : cfg.getBasicBlocks()){
				if(basicBlock.isMethodInvoke()){
					HashSet<ControlFlowGraph> invokedCfgs = new HashSet<ControlFlowGraph>();
					invokedCfgs.addAll(basicBlock.getMethodInvokeCfg().values());
					for(ControlFlowGraph invokeCfg: invokedCfgs){
						if(invokeCfg.getBasicBlocks().size() == 0){
							System.out.println("removing self method invoke " + invokeCfg.getMethodName());
							cleanedCfgs.remove(invokeCfg);
							basicBlock.getMethodInvokeCfg().values().remove(invokeCfg);
							basicBlock.getInstructions().get(basicBlock.getInstructions().size()-1).setMethodinvoke(false);
						}
					}
				}
			}
		}
		return(cleanedCfgs);
	}

	
	/**
	 * Caching happens only after the whole procedure is translated, so a recursive call to a
	 * procedure still in progress builds a fresh, empty CFG; cleanCFGforNulls later discards
	 * those.
	 */
	private ControlFlowGraph buildCFGRecursively(Block procEntryBlock) throws Addr2lineException, AVRToIRCFGException, ControlFlowGraphException {
		//check if we have already covered this case
		if(processedCFGs.containsKey(procEntryBlock))
			return(processedCFGs.get(procEntryBlock));
		//obtain the fully qualified method name (including path to sources)
		Addr2LineResult addr2lineResult = addr2line.obtainByteOffsetInfoDecimal(procEntryBlock.getAddress());

		String sourcePath = addr2lineResult.absolutePath;
		// avr-addr2line prints "??" when it has no debug information for an address.
		if(sourcePath.contains("?"))
			throw new AVRToIRCFGException("Executable was not compiled with debugging information. Probably missed the -g option");
		String procName = addr2lineResult.procedureName;

		if(procName.contains("?"))
			throw new AVRToIRCFGException("Executable was not compiled with debugging information. Probably missed the -g option");
		System.out.println("added proc: " + procName);

		//create the new CFG
		ControlFlowGraph rendalorCFG = new ControlFlowGraph(sourcePath, procName);		
		translateAvroraBlockToRendalorRecursively(rendalorCFG, procEntryBlock);		
		
    this.processedCFGs.put(procEntryBlock, rendalorCFG);

	  return(rendalorCFG);
	}
	
	private BasicBlock translateAvroraBlockToRendalorRecursively(ControlFlowGraph rendalorCFG, Block avroraBlock) throws Addr2lineException, AVRToIRCFGException, ControlFlowGraphException {
		if(this.processedBlocks.containsKey(avroraBlock)){
			return(this.processedBlocks.get(avroraBlock));
		}
		
		
		//Create the new Rendalor basic Block with the block's index based on the CFG's highest current index
		BasicBlock rendalorSourceBasicBlock = translateAvroraBlockToRendalor(avroraBlock, rendalorCFG.highestBlockIndex);
		rendalorCFG.highestBlockIndex++;
		rendalorCFG.addBasicBlock(rendalorSourceBasicBlock);
		// Registered before following edges so loops back to this block end the recursion.
		this.processedBlocks.put(avroraBlock, rendalorSourceBasicBlock);

		Iterator<Edge> avroraEdgeIterator = avroraBlock.getEdgeIterator();

		while(avroraEdgeIterator.hasNext()){
			Edge avroraEdge = avroraEdgeIterator.next();
			//Sometimes avrora connects blocks with null targets
			//they mean nothing in our case and as such we discard them
			if(avroraEdge.getTarget() == null){
			}else if(avroraEdge.getType().equals(NORMAL_EDGE)){
				//the source of the edge is in fact the current block (i.e. avroraBlock)
				Block avroraTargetBlock = avroraEdge.getTarget();

				BasicBlock rendalorTargetBasicBlock = translateAvroraBlockToRendalorRecursively(rendalorCFG, avroraTargetBlock);

				//now that the basic blocks have been added to the Rendalor CFG create the edge between them
				rendalorSourceBasicBlock.addBranch(rendalorTargetBasicBlock);
				
			} else if(avroraEdge.getType().equals(CALL_EDGE)){
				//jump to another method definition (or code block-region)
				//"branch" to the target code that will be executed. However we keep the corresponding
				//information so that we can generate the invoke-graphs at a later point
				ArrayList<Instruction> instructions = rendalorSourceBasicBlock.getInstructions();
				// The call is the block's last instruction, so the invoke mark and the CFG link
				// use the final index.
				instructions.get(instructions.size() - 1).setMethodinvoke(true);
				
        ControlFlowGraph invokedCfg = buildCFGRecursively(avroraEdge.getTarget());
        rendalorSourceBasicBlock.addMethodInvokeCfg(invokedCfg, rendalorSourceBasicBlock.getInstructions().size() - 1);
			}
	
		}
		return(rendalorSourceBasicBlock);		
	}

	/**
	 * Returns null when no block starts exactly at main's address.
	 */
	private Block getMainStartBlock(Program program) throws Addr2lineException, AVRToIRCFGException {
		//find the entry point of the main() procedure
		SourceMapping sourceMap = program.getSourceMapping();
		Iterator<Location> sourceMapIter = sourceMap.getIterator();

		//first locate the byte offset of the main() entry point in the avr output file
		int mainEntryPointByteLocation = 0;
		while(sourceMapIter.hasNext()){
			Location procEntryPoint = sourceMapIter.next();
			String procName = addr2line.obtainByteOffsetInfoDecimal(procEntryPoint.lma_addr).procedureName;
			if(procName.equals("main")){
				mainEntryPointByteLocation = procEntryPoint.lma_addr;
				break;
			}
		}
		// Zero means not found, so a main placed at address 0 would be reported as missing.
		if(mainEntryPointByteLocation == 0)
			throw(new AVRToIRCFGException("Could not locate the main function"));
			
      //now iterate through the blocks sorted by program order (by start addresses) and return the corresponding
			//starting block of the main() function
			avrora.core.ControlFlowGraph programCFG = program.getCFG();
			Iterator<Block> programBasicBlocksIter = programCFG.getSortedBlockIterator();
			while(programBasicBlocksIter.hasNext()){
				Block currentBlock = programBasicBlocksIter.next();
				if(currentBlock.getAddress() == mainEntryPointByteLocation){
					return(currentBlock);
				}
			}
			//we will never reach here if the executable was compiled with debugging symbols on.
			//NOTE: obviously, we will also never reach this point if we accepted a .s assembler file
			return(null);
	}

	private boolean isTargetAvroraBlockBranch(Block avroraSourceBlock,
			Block avroraTargetBlock) {
		
		long sourceStartAddr = avroraSourceBlock.getAddress();
		long sourceLastAddr = avroraSourceBlock.getLastAddress();
		long targetStartAddr = avroraTargetBlock.getAddress();
		long targetLastAddr = avroraTargetBlock.getLastAddress();
		
		// Returns true when the target is not the code directly after the source, judged by
		// addresses.
		if(targetLastAddr < sourceLastAddr){
			//the branch target is BEFORE our current instruction and definitely is not (direct or delayed) sequential code flow
			return(true);
		}
		
		LegacyInstr firstInstrOfTarget = null;
		if(avroraTargetBlock.getInstrIterator().hasNext()){
			firstInstrOfTarget = (LegacyInstr) avroraTargetBlock.getInstrIterator().next();

			// Compares the target start with the source's last address plus the size of the
			// target's first instruction.
			if(sourceLastAddr + firstInstrOfTarget.getSize() < targetStartAddr){
				
				return(true);
					
			}
			else{
				
				return(false);
			}
		}
		
		return(false);
	}

		
	private BasicBlock translateAvroraBlockToRendalor(Block avroraBasicBlock, int basicBlockIndex) throws Addr2lineException {
		BasicBlock rendalorBasicBlock = new BasicBlock(basicBlockIndex);
		long byteOffset = avroraBasicBlock.getAddress();
		Iterator<LegacyInstr> avroraInstructionIterator = avroraBasicBlock.getInstrIterator();
		while(avroraInstructionIterator.hasNext()){
			LegacyInstr avroraInstruction = avroraInstructionIterator.next();
		Instruction rendalorInstruction = translateAvroraInstruction(avroraInstruction, byteOffset);
			rendalorBasicBlock.addInstruction(rendalorInstruction);

			// Each instruction's address is the block start plus the sizes of the earlier
			// instructions, e.g. 0x100, then 0x102 after a 2-byte instruction.
			byteOffset += avroraInstruction.getSize();
		}
		return(rendalorBasicBlock);
	}

	private Instruction translateAvroraInstruction(LegacyInstr avroraInstruction, long avroraByteOffset) throws Addr2lineException{
		Instruction rendalorInstruction = new Instruction(avroraInstruction.getName());

		// One addr2line round trip per instruction, so the line number is that instruction's own.
		Addr2LineResult addr2lineResult = addr2line.obtainByteOffsetInfoDecimal(avroraByteOffset);

		rendalorInstruction.setLinenumber(addr2lineResult.lineNumber);
		rendalorInstruction.setMnemonic(avroraInstruction.getName());

		String rendalorInstructionOperands = "";
		if(isInstructionCall(avroraInstruction)){
			//for procedure invocations we are also interested in who is called
			//so we keep both the operands AND the callee procedure
			String procedureName = getCalledProcedureName(avroraInstruction, avroraByteOffset);
			rendalorInstructionOperands = avroraInstruction.getOperands() + " ("
					+ procedureName + ")";
		}
		else{
			rendalorInstructionOperands = avroraInstruction.getOperands();
		}
		rendalorInstruction.setOperands(rendalorInstructionOperands);
		
		return(rendalorInstruction);
	}

	private String getCalledProcedureName(LegacyInstr avroraInstruction,
			long byteLocation) throws Addr2lineException {
		String procedureName;
		if(!avroraInstruction.getOperands().equals("")){
			//rcall's operand is a word offset relative to the instruction following the call, call's
			//the callee's word address
			long byteOffsetOfProcedure = (Integer.parseInt(avroraInstruction.getOperands()))*2 + avroraInstruction.getSize();
			long absoluteLocationOfProcedure = avroraInstruction.getVariant().equals("call")
					? Integer.parseInt(avroraInstruction.getOperands())*2 : byteLocation + byteOffsetOfProcedure;
			Addr2LineResult addr2lineResult = addr2line.obtainByteOffsetInfoDecimal(absoluteLocationOfProcedure);
			procedureName = addr2lineResult.procedureName;
		}
		else{
			// An empty operand, as for icall and eicall, gives no static target.
			procedureName = "NOT DETERMINED";
		}
		return procedureName;
	}

	private boolean isInstructionCall(LegacyInstr avroraInstruction) {
		// Calls are detected by the variant name, both direct (rcall, call) and indirect (icall,
		// eicall).
		String avroraInstructionType = avroraInstruction.getVariant();
		if(avroraInstructionType.equals("rcall")){
			return(true);
		}
		else if(avroraInstructionType.equals("call")){
			return(true);
		}
		else if(avroraInstructionType.equals("icall")){
			return(true);
		}
		else if(avroraInstructionType.equals("eicall")){
			return(true);
		}
		else{
			return(false);
		}
	}
	
}
