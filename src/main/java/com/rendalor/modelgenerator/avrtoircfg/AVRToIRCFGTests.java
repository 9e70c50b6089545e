package com.rendalor.modelgenerator.avrtoircfg;

import com.rendalor.cfggenerators.AVRToIRCFG;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.prettyprinter.IRCFGPrettyPrinter;

import java.util.HashMap;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * These tests make use of the test ELF files.
 */
public class AVRToIRCFGTests {

	private static int simpleMainBasicBlocksNum = 6;

	private static int complexMainBasicBlocksNum = 7;

	private static int mainWithLoopBasicBlocksNum = 7;
	
	/**
	 * For mainwithfunc.elf, main has 4 blocks and func has 2.
	 */
	private static int mainWithfuncBasicBlocksNumMAINFUNCTION = 4;
	private static int mainWithfuncBasicBlocksNumFUNCFUNCTION = 2;
	
	@Before
	public void setUp() {
		
	}		
	
	// ** testSimpleMain **
	// *** Testing that the method works with correct input ***
	// Generates the IR CFG for a simple main method
	@Test
	public void testSimpleMain() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/simplemain.elf";
		// "main" is the entry symbol from which the CFGs are built; callees reachable from it get
		// their own CFG.
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		generator.generateIRCFG();
	}

	// ** testSimpleMainSizeOfCFG **
	// *** Testing that only one CFG is generated for a main method that calls no other method ***
	@Test
	public void testSimpleMainSizeOfCFG() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/simplemain.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(1, CFGs.size());
	}

	// ** testSimpleMainNumberOfBasicBlocks **
	// *** Testing that the number of basic blocks is correct ***
	@Test
	public void testSimpleMainNumberOfBasicBlocks() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/simplemain.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(1, CFGs.size());

		IRCFGPrettyPrinter prettyPrinter;
		// Writes a visual file for each CFG into this directory, so the directory must be writable
		// when the test runs.
		prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");

		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			prettyPrinter.createVisualRepresentation(currentCfg);
			List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();
			Assert.assertEquals(simpleMainBasicBlocksNum, basicBlocks.size() );
		}
	}

	// ** testComplexMain **
	// *** Testing that the method works with correct input ***
	// Generates the IR CFG for a complex main method, ie branches
	@Test
	public void testComplexMain() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/complexmain.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		generator.generateIRCFG();
	}

	// ** testComplexMainSizeOfCFG **
	// *** Testing that only one CFG is in the generated IR CFG for a complex main method ***
	// Generates the IR CFG for a complex main method, ie branches
	@Test
	public void testComplexMainSizeOfCFG() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/complexmain.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(1, CFGs.size());
	}

	// ** testComplexMainNumberOfBasicBlocks **
	// *** Testing that the IR CFG for a complex main method has 6 nodes ***
	// Generates the IR CFG for a complex main method, ie branches
	@Test
	public void testComplexMainNumberOfBasicBlocks() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/complexmain.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(1, CFGs.size());

		IRCFGPrettyPrinter prettyPrinter;
		prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");

		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			prettyPrinter.createVisualRepresentation(currentCfg);
			List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();
			// The literal 6 here differs from complexMainBasicBlocksNum, which is 7 and is never
			// used.
			Assert.assertEquals(6, basicBlocks.size() );
		}
	}

	// ** testComplexMainBranchBasicBlocks **
	// Testing that the basic blocks from branches are correct
	// Generates the IR CFG for a complex main method, ie branches
	@Test
	public void testComplexMainBranchBasicBlocks() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/complexmain.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(1, CFGs.size());

		IRCFGPrettyPrinter prettyPrinter;
		prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");

		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			prettyPrinter.createVisualRepresentation(currentCfg);
			List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();

			for ( BasicBlock bb : basicBlocks) {
				// A super ugly hack to check what basic block is which
				if ( bb.getId() == 0) {
					List<Edge> branchEdges = bb.getBranchEdges();
					Assert.assertEquals(1, branchEdges.size() );
					Edge theEdge = branchEdges.get(0);
					Assert.assertEquals(5, theEdge.getTarget().getId() );

					Edge theNextEdge = bb.getFallthroughEdge();
					Assert.assertNotNull(theNextEdge);
					Assert.assertEquals(1, theNextEdge.getTarget().getId() );
				}
				// Block 1 branches to 4 and falls through to 2.
				if ( bb.getId() == 1) {
					List<Edge> branchEdges = bb.getBranchEdges();
					Assert.assertEquals(1, branchEdges.size() );
					Edge theEdge = branchEdges.get(0);
					Assert.assertEquals(4, theEdge.getTarget().getId() );

					Edge theNextEdge = bb.getFallthroughEdge();
					Assert.assertNotNull(theNextEdge);
					Assert.assertEquals(2, theNextEdge.getTarget().getId() );
				}
			}
		}

	}


	// ** testMainWithLoop **
	// *** Testing that the method works with correct input ***
	// Generates the IR CFG for a main method with loop
	@Test
	public void testMainWithLoop() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/simplemainwithloop.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		generator.generateIRCFG();
	}

	// ** testMainWithLoopSizeOfCFG **
	// *** Testing that only one CFG is generated for a main method with loop ***
	@Test
	public void testMainWithLoopSizeOfCFG() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/simplemainwithloop.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(1, CFGs.size());
	}
	// ** testMainWithLoopNumberOfBasicBlocks **
	// *** Testing that the IR CFG has the correct number of basic blocks ***
	// Generates the IR CFG for a main method with loop
	@Test
	public void testMainWithLoopNumberOfBasicBlocks() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/simplemainwithloop.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(1, CFGs.size());

		IRCFGPrettyPrinter prettyPrinter;
		prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");

		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			prettyPrinter.createVisualRepresentation(currentCfg);

			List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();
			Assert.assertEquals(mainWithLoopBasicBlocksNum, basicBlocks.size() );
		}

	}
	
	
	
	// ** testMainWithfunc **
	// *** Testing that the method works with correct input ***
	// Generates the IR CFG for a  simple main method that cals another method
	@Test
	public void testMainWithfunc() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/mainwithfunc.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		generator.generateIRCFG();
	}
	
	// ** testMainWithfuncSizeOfCFG **
	// *** Testing that two CFGs are generated for a main method that calls another method ***
	@Test
	public void testMainWithfuncSizeOfCFG() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/mainwithfunc.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(2, CFGs.size());
	}


	// ** testMainWithmultiplication **
	// *** Testing that multiplications does not screw up ***
	@Test
	public void testMainWithmultiplication() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/mainwithmultiplication.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();

		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();
			// Reuses the mainwithfunc main count of 4 blocks, and expects the multiplication to
			// create no separate CFG, giving one CFG in total.
			if ( currentCfg.getMethodName().equals("main") ) {
				IRCFGPrettyPrinter prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");
				prettyPrinter.createVisualRepresentation(currentCfg);
				Assert.assertEquals(mainWithfuncBasicBlocksNumMAINFUNCTION, basicBlocks.size() );
			}
		}

		Assert.assertEquals(1, CFGs.size());
	}
	

	
	// ** testMainWithFuncBasicBlocks **
	// *** Testing that the basic blocks are correctly registered ***
	// Generates the IR CFG for a  simple main method that calles another method
	@Test
	public void testMainWithFuncBasicBlocks() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/mainwithfunc.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(2, CFGs.size());
		
		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();

			for ( BasicBlock bb : basicBlocks) {
				Assert.assertNotNull(bb);
			}
		}
	}
	

	// ** testMainWithfuncNumberOfBasicBlocks **
	// *** Testing that each CFG has the correct number of basic blocks ***
	// Generates the IR CFG for a  simple main method that calles another method
	@Test
	public void testMainWithfuncNumberOfBasicBlocks() throws Exception {	
		
		String sourceFileLocation = "./resources/AVRToIRCFG/mainwithfunc.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(2, CFGs.size());
		
		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();
			if( currentCfg.getMethodName().equals("main"))
			{
				IRCFGPrettyPrinter prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");
				prettyPrinter.createVisualRepresentation(currentCfg);
				Assert.assertEquals(mainWithfuncBasicBlocksNumMAINFUNCTION, basicBlocks.size() );
			}
			else{
				IRCFGPrettyPrinter prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");
				prettyPrinter.createVisualRepresentation(currentCfg);
				Assert.assertEquals(mainWithfuncBasicBlocksNumFUNCFUNCTION, basicBlocks.size() );	
			}
			
		}
	}
	
	// ** testMainWithfuncMethodInvokeBlock **
	// *** Testing that the method invoking block is captured correctly ***
	// Generates the IR CFG for a  simple main method that calles another method
	// The invoked CFG is looked up with the block's instruction count as key
	@Test
	public void testMainWithfuncMethodInvokeBlock() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/mainwithfunc.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		Assert.assertEquals(2, CFGs.size());
		
		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			if(currentCfg.getMethodName().equals("main") )	{
				List<BasicBlock> basicBlocks = currentCfg.getBasicBlocks();
				for ( BasicBlock bb : basicBlocks) {
					// A super ugly hack to check what basic block is which
					if ( bb.getId() == 2) {
						Assert.assertEquals(true , bb.isMethodInvoke() );
						Assert.assertNotNull(bb.getMethodInvokeCfg());
						// The map of invoked CFGs is keyed by the block's instruction count, so
						// adding or removing an instruction in that block changes the key.
						Assert.assertEquals("func", bb.getMethodInvokeCfg().get(bb.getInstructions().size()).getMethodName() );			
					}
				}	
			}
		}
	}

	
	// ** testMainWithexternalfunc **
	// *** Testing that not fail on not having data for a method ***
	// Generates the IR CFG for a  simple main method that calles another method
	@Test
	public void testMainWithexternalfunc() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/mainwithexternalfunc.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();
		// Three CFGs are expected even though one callee has no body in the ELF, so an external
		// function must not abort generation.
		Assert.assertEquals(3, CFGs.size());
		
		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			IRCFGPrettyPrinter prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/");
			prettyPrinter.createVisualRepresentation(currentCfg);
		}
	}
	
	// *** Generates and prints the IR CFGs for a bit more complex file ***

	@Test
	public void testFinalTest() throws Exception {
		String sourceFileLocation = "./resources/AVRToIRCFG/finaltest/finaltest.elf";
		AVRToIRCFG generator = new AVRToIRCFG("main", sourceFileLocation);
		HashMap<String, ControlFlowGraph> CFGs = generator.generateIRCFG();

		// finaltest.elf yields six CFGs reachable from main.
		Assert.assertEquals(6, CFGs.size());
		
		for(ControlFlowGraph tempcfg : CFGs.values())
		{

			System.out.println("NEW CFG: "+tempcfg.getMethodName());
			for( BasicBlock bb : tempcfg.getBasicBlocks())
			{
				System.out.println("basicblock id: "+bb.getId());
			}

			System.out.println("Finished CFG: "+tempcfg.getMethodName());
		}

		
		for ( ControlFlowGraph currentCfg : CFGs.values() ) {
			// Each CFG gets its own output path built from the method name, so two methods with
			// the same name would write to the same file.
			IRCFGPrettyPrinter prettyPrinter = new IRCFGPrettyPrinter("./prettyprintedCfgs/"+currentCfg.getMethodName()+".dot");
			prettyPrinter.createVisualRepresentation(currentCfg);
			System.out.println("HER");
		}
	}	
}
