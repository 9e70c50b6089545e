/*
 * Tests that loop-bound analysis marks the back edge and the exit edges of each loop in CFGs built
 * from Java bytecode and from AVR ELF programs, and that it records the expected bound on the back
 * edge. It also tests that the analysis throws CfgAnalysisException for the LoopAnalysisMissing
 * methods and for the ELF files under missingloopbounds. Each test builds a table of CFGs keyed by
 * method name with a generator, runs LoopBoundAnalysis.conductAnalysis over that table, and then
 * picks edges by block index and outgoing-edge index. Those indices come from the layout the
 * generators produce for the compiled test programs, so rebuilding those programs can shift them.
 * setUp has to run first so the generators can find the classes and the ELF files.
 */
package com.rendalor.modelgenerator.cfganalysis;

import com.jopdesign.libgraph.cfg.GraphException;
import com.jopdesign.libgraph.struct.TypeException;
import com.rendalor.cfggenerators.AVRToIRCFG;
import com.rendalor.cfggenerators.IIRCFGGenerators;
import com.rendalor.cfggenerators.JBCToIRCFG;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.ControlFlowGraphException;
import com.rendalor.ircfg.Edge;
import com.rendalor.prettyprinter.AppConfig;

import java.io.IOException;
import java.util.HashMap;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LoopBoundAnalysisTest {
	
	/**
	 * JUnit runs this before every test, so the source paths are set even when a single test runs
	 * on its own.
	 */
	@Before
	public void setUp(){
		// Each entry is separated by a colon; the JBC tests resolve org.welrozo and
		// org.outsideclasspath classes through these paths, and the AVR tests read their .elf
		// files from the AVRToIRCFG folders.
		AppConfig.appendSourcePaths("./resources/testappsrc/:./resources/outsideclasspath/:./resources/AVRToIRCFG/:./resources/AVRToIRCFG/missingloopbounds/:/");
	}
	/**
	 * The test passes only if conductAnalysis throws, so nothing is asserted after the call.
	 */
	@Test (expected = CfgAnalysisException.class)
	public void testExpectMissingAnnotationExceptionForLoop() throws GraphException, TypeException, IOException, CfgAnalysisException, ControlFlowGraphException
	{
		// Methods are named as class#name followed by their JVM descriptor, so "()I" is a method
		// with no parameters that returns int.
		String methodName = "org.welrozo.LoopAnalysisMissing#forLoop()I";
		JBCToIRCFG cfgGenerator = new JBCToIRCFG(methodName, ".");
		// The returned table maps method names to CFGs, and the analysis works on the whole table
		// instead of on a single graph.
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();		
	}	
	@Test (expected = CfgAnalysisException.class)
	public void testExpectMissingAnnotationExceptionForEach() throws GraphException, TypeException, IOException, CfgAnalysisException, ControlFlowGraphException
	{
		String methodName = "org.welrozo.LoopAnalysisMissing#foreachLoop()I";
		JBCToIRCFG cfgGenerator = new JBCToIRCFG(methodName, ".");
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();		
	}
	@Test (expected = CfgAnalysisException.class)
	public void testExpectMissingAnnotationExceptionWhile() throws GraphException, TypeException, IOException, CfgAnalysisException, ControlFlowGraphException
	{
		String methodName = "org.welrozo.LoopAnalysisMissing#whileLoop()V";
		JBCToIRCFG cfgGenerator = new JBCToIRCFG(methodName, ".");
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();		
	}
	@Test (expected = CfgAnalysisException.class)
	public void testExpectMissingAnnotationExceptionDoWhile() throws GraphException, TypeException, IOException, CfgAnalysisException, ControlFlowGraphException
	{
		String methodName = "org.welrozo.LoopAnalysisMissing#doWhileLoop()V";
		JBCToIRCFG cfgGenerator = new JBCToIRCFG(methodName, ".");
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();		
	}	
	/**
	 * An if-else branches but has no back edge, so the analysis must finish without throwing and
	 * must leave every edge unmarked.
	 */
	@Test 
	public void testLoopBoundsNoRecognitionOfIf() throws GraphException, TypeException, IOException, CfgAnalysisException, ControlFlowGraphException
	{
		String methodName = "org.welrozo.ControlStructures#ifElseStatement()V";
		JBCToIRCFG cfgGenerator = new JBCToIRCFG(methodName, ".");
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();
		//go through test and make sure none of the edges are marked as loops 		
		for (ControlFlowGraph cfg : cfgtable.values()){
			for(BasicBlock basicblock : cfg.getBasicBlocks())
			{
				// Each edge is reached once, through the outgoing list of its source block.
				for(Edge edge : basicblock.getOutgoingEdges())
				{
					Assert.assertEquals(false, edge.isLoopIteration());
					Assert.assertEquals(false, edge.isLoopExit());
				}
			}
		}			
	}
	/**
	 * Shared check for one loop: the edge at entryEdgeIndex out of block entryBlockIndex must be
	 * an iteration edge and not an exit, the edge at exitEdgeIndex out of block exitBlockIndex
	 * must be an exit and not an iteration edge, and the bound is read from the iteration edge.
	 * Each call generates and analyses a fresh table, so tests that call it more than once do not
	 * see marks left by an earlier run.
	 */
	private void assertLoopBound(String methodName, int entryBlockIndex, int entryEdgeIndex,
			int exitBlockIndex, int exitEdgeIndex, int loopBound, IIRCFGGenerators cfgGenerator) throws Exception 
	{
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();
		
		// Looked up by the same string given to the generator, so methodName must match the table
		// key exactly.
		ControlFlowGraph cfg = cfgtable.get(methodName);
		BasicBlock entryBasicBlock = cfg.getBasicBlock(entryBlockIndex);
		Edge entryEdge = entryBasicBlock.getOutgoingEdges().get(entryEdgeIndex);
		Assert.assertTrue(entryEdge.isLoopIteration());
		Assert.assertFalse(entryEdge.isLoopExit());
		BasicBlock exitBasicBlock = cfg.getBasicBlock(exitBlockIndex);
		Edge exitEdge = exitBasicBlock.getOutgoingEdges().get(exitEdgeIndex);
		Assert.assertFalse(exitEdge.isLoopIteration());
		Assert.assertTrue(exitEdge.isLoopExit());				
		// The bound is stored on the iteration edge and not on the exit edge.
		Assert.assertEquals(loopBound,entryEdge.getLoopIterationInfo().getLoopBound());
	}
	private void assertLoopBoundJBC(String methodName, int entryBlockIndex, int entryEdgeIndex,
			int exitBlockIndex, int exitEdgeIndex, int loopBound) throws Exception 
	{
		// The second argument adds ./resources/outsideclasspath next to ".", so the
		// ControlStructuresJavac classes resolve as well.
		JBCToIRCFG cfgGenerator = new JBCToIRCFG(methodName, ".:./resources/outsideclasspath");
		assertLoopBound(methodName, entryBlockIndex, entryEdgeIndex,
				exitBlockIndex, exitEdgeIndex, loopBound, cfgGenerator);
	}
	/**
	 * For AVR, methodName is the function's symbol, such as "main", and programLocation is the
	 * path to the ELF file.
	 */
	private void assertLoopBoundAVR(String methodName, String programLocation,
			int entryBlockIndex, int entryEdgeIndex, int exitBlockIndex,
			int exitEdgeIndex, int loopBound) throws Exception {
		AVRToIRCFG cfgGenerator = new AVRToIRCFG(methodName, programLocation);
		assertLoopBound(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, loopBound, cfgGenerator);
	}
	@Test
	public void testLoopBoundForEach() throws Exception 
	{
		String methodName = "org.welrozo.ControlStructures#foreachLoop()I";
		// Block 2 holds the loop condition, so it owns both edges: index 1 goes back into the loop
		// and index 0 leaves it.
		int entryBlockIndex = 2;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 2;
		int exitEdgeIndex = 0;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1337);
	}
	@Test
	public void testLoopBoundForLoop() throws Exception 
	{
		String methodName = "org.welrozo.ControlStructures#forLoop()I";
		int entryBlockIndex = 2;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 2;
		int exitEdgeIndex = 0;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1337);
	}
	@Test 
	public void testLoopBoundWhileLoop() throws Exception 
	{
		String methodName = "org.welrozo.ControlStructures#whileLoop()V";
		int entryBlockIndex = 2;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 2;
		int exitEdgeIndex = 0;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1337);
	}
	@Test 
	public void testLoopBoundDoWhileLoop() throws Exception 
	{
		String methodName = "org.welrozo.ControlStructures#doWhileLoop()V";
		// The do-while condition sits at the end of the body, which puts the block that carries
		// both edges at index 1.
		int entryBlockIndex = 1;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 1;
		int exitEdgeIndex = 0;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
	}
	@Test 
	public void testLoopBoundWhileContinue() throws Exception 
	{
		String methodName = "org.welrozo.ControlStructures#whileContinueLoop()V";
		// The continue adds blocks ahead of the condition, which moves the block that carries both
		// edges to index 4.
		int entryBlockIndex = 4;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 4;
		int exitEdgeIndex = 0;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
	}
	@Test
	public void testLoopBoundNestedLoop() throws Exception 
	{
		String methodName = "org.welrozo.ControlStructures#nestedLoop()V";
		int entryBlockIndex = 2;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 2;
		int exitEdgeIndex = 0;
		//outer loop 
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
		//inner loop 
		entryBlockIndex = 1;
		entryEdgeIndex = 1;
		exitBlockIndex = 1;
		exitEdgeIndex = 0;
		// The inner loop's condition block comes before the outer one at index 1, and both loops
		// expect a bound of 1.
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
	}
	@Test
	public void testLoopBoundForEachJavac() throws Exception 
	{
		String methodName = "org.outsideclasspath.ControlStructuresJavac#foreachLoop()I";
		// The javac-built class puts the back edge at index 0 and the exit at index 1, the reverse
		// of the org.welrozo classes above.
		int entryBlockIndex = 1;
		int entryEdgeIndex = 0;
		int exitBlockIndex = 1;
		int exitEdgeIndex = 1;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1337);
	}
	@Test
	public void testLoopBoundForLoopJavac() throws Exception 
	{
		String methodName = "org.outsideclasspath.ControlStructuresJavac#forLoop()I";
		// Same edge order as the javac foreach and for loops: iteration at index 0, exit at index
		// 1.
		int entryBlockIndex = 1;
		int entryEdgeIndex = 0;
		int exitBlockIndex = 1;
		int exitEdgeIndex = 1;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1337);
	}
	@Test 
	public void testLoopBoundWhileLoopJavac() throws Exception 
	{
		String methodName = "org.outsideclasspath.ControlStructuresJavac#whileLoop()V";
		int entryBlockIndex = 1;
		int entryEdgeIndex = 0;
		int exitBlockIndex = 1;
		int exitEdgeIndex = 1;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1337);
	}
	@Test 
	public void testLoopBoundDoWhileLoopJavac() throws Exception 
	{
		String methodName = "org.outsideclasspath.ControlStructuresJavac#doWhileLoop()V";
		int entryBlockIndex = 1;
		// Unlike the other javac loops, do-while keeps the edge order of the org.welrozo classes:
		// iteration at index 1, exit at index 0.
		int entryEdgeIndex = 1;
		int exitBlockIndex = 1;
		int exitEdgeIndex = 0;
		assertLoopBoundJBC(methodName, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1337);
	}
	@Test 
	public void testLoopBoundWhileLoopAVR() throws Exception	 
	{
		String methodName ="main";
		// The path is relative to the working directory, and the same folder is also on the source
		// paths from setUp.
		String programLocation = "resources/AVRToIRCFG/mainwithwhileloop.elf";
		int entryBlockIndex = 3;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 3;
		int exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
	}
	@Test 
	public void testLoopBoundForLoopAVR() throws Exception	 
	{
		String methodName ="main";
		String programLocation = "resources/AVRToIRCFG/mainwithforloop.elf";
		// In this program the for loop's condition block is at index 4, and the expected bound is
		// 5.
		int entryBlockIndex = 4;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 4;
		int exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 5);
	}
	@Test 
	public void testLoopBoundDoWhileLoopAVR() throws Exception {
		String methodName ="main";
		String programLocation = "resources/AVRToIRCFG/mainwithdowhileloop.elf";
		// The do-while condition block lands at index 6, after the blocks of the loop body.
		int entryBlockIndex = 6;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 6;
		int exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 2);
	}
	@Test 
	public void testLoopBoundWhileLoopWithBreakAVR() throws Exception {
		String methodName ="main";
		String programLocation = "resources/AVRToIRCFG/mainwithloopbreak.elf";
		int entryBlockIndex = 3;
		int entryEdgeIndex = 1;
		
		//expect loopbound for standard check 
		int exitBlockIndex = 3;
		int exitEdgeIndex = 0;
		// This first call checks the normal exit, where block 3 leaves through its edge at index
		// 0.
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
		
		//expect break check to work as well		
		exitBlockIndex = 6;
		exitEdgeIndex = 1;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
	}	
	@Test 
	public void testLoopBoundWhileLoopWithContinueAVR() throws Exception {
		String methodName ="main";
		String programLocation = "resources/AVRToIRCFG/mainwithloopcontinue.elf";
		int entryBlockIndex = 3;
		int entryEdgeIndex = 1;
		//expect loopbound for standard check 
		int exitBlockIndex = 3;
		int exitEdgeIndex = 0;
		// Only the condition exit is checked, because continue jumps back into the loop instead of
		// leaving it.
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);		
	}
	@Test 
	public void testLoopBoundNestedWhileLoopAVR() throws Exception 	{
		String methodName ="main";
		String programLocation = "resources/AVRToIRCFG/mainwithnestedwhileloops.elf";
		
		int entryBlockIndex = 3;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 3;
		int exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
		
		// The inner loop's condition block is at index 6 with bound 4, while the outer loop at
		// index 3 has bound 1.
		entryBlockIndex = 6;
		entryEdgeIndex = 1;
		exitBlockIndex = 6;
		exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 4);
	}
	@Test 
	public void testLoopBoundMixedLoopAVR() throws Exception 	{
		String methodName ="main";
		String programLocation = "resources/AVRToIRCFG/mainwithnestedmixedloops.elf";
		
		// The four loops have their condition blocks at 4, 8, 14 and 10, with bounds 1, 2, 3 and
		// 4, and they are checked in that order rather than in block order.
		int entryBlockIndex = 4;
		int entryEdgeIndex = 1;
		int exitBlockIndex = 4;
		int exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 1);
		
		entryBlockIndex = 8;
		entryEdgeIndex = 1;
		exitBlockIndex = 8;
		exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 2);
		
		entryBlockIndex = 14;
		entryEdgeIndex = 1;
		exitBlockIndex = 14;
		exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 3);
		
		entryBlockIndex = 10;
		entryEdgeIndex = 1;
		exitBlockIndex = 10;
		exitEdgeIndex = 0;
		assertLoopBoundAVR(methodName, programLocation, entryBlockIndex, entryEdgeIndex, exitBlockIndex, exitEdgeIndex, 4);
	}
	@Test (expected = CfgAnalysisException.class)
	public void testExpectMissingAnnotationExceptionWhileAVR() throws Exception 
	{
		String methodName = "main";
		// These ELF files sit in the missingloopbounds folder, which setUp adds to the source
		// paths.
		String programLocation = "resources/AVRToIRCFG/missingloopbounds/mainwithwhileloopmissing.elf";
		AVRToIRCFG cfgGenerator = new AVRToIRCFG(methodName, programLocation);
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();
	}	
	@Test (expected = CfgAnalysisException.class)
	public void testExpectMissingAnnotationExceptionForAVR() throws Exception 
	{
		String methodName = "main";
		String programLocation = "resources/AVRToIRCFG/missingloopbounds/mainwithforloopmissing.elf";
		AVRToIRCFG cfgGenerator = new AVRToIRCFG(methodName, programLocation);
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();
	}
	@Test (expected = CfgAnalysisException.class)
	public void testExpectMissingAnnotationExceptionDoWhileAVR() throws Exception
	{
		String methodName = "main";
		String programLocation = "resources/AVRToIRCFG/missingloopbounds/mainwithdowhileloopmissing.elf";
		AVRToIRCFG cfgGenerator = new AVRToIRCFG(methodName, programLocation);
		HashMap<String, ControlFlowGraph> cfgtable = cfgGenerator.generateIRCFG();				
		LoopBoundAnalysis loopboundAnalysis = new LoopBoundAnalysis(cfgtable);
		loopboundAnalysis.conductAnalysis();
	}
}
