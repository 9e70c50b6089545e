package com.rendalor.modelgenerator.cfggenerator;

import com.rendalor.cfggenerators.AVRToIRCFG;
import com.rendalor.hvmhelper.HvmCfgHelper;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.modelgenerator.cfganalysis.CfgAnalysis;
import com.rendalor.prettyprinter.AppConfig;
import com.rendalor.prettyprinter.IRCFGPrettyPrinter;

import java.util.HashMap;
import java.util.LinkedList;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Tests splitting the HVM interpreter loop graph into a pre part and a post part; the absolute
 * paths tie them to one build machine.
 */
public class HVMRelatedTests {
	@Test
	public void testSplitProccessMethod() throws Exception {
		//This is the source location during build.
		//So adding this to PATH.
		AppConfig.appendSourcePaths("/home/devuser/src/eclipse/ModelGenerator/resources/simpleapp/hvm/src");

		//Get the cfgs
		//And lets see if everything works as expected.
		AVRToIRCFG avrGenerator = new AVRToIRCFG("process_jbc","/home/devuser/src/eclipse/ModelGenerator/resources/simpleapp/hvm/helloWCET-C-AVR.elf");
		// Graphs are keyed by function name, and "process_jbc" must be among them.
		HashMap<String,ControlFlowGraph> cfgs = avrGenerator.generateIRCFG(); 
		//Now we've got to analyze the cfg.
		CfgAnalysis analysis = new CfgAnalysis(cfgs);
		// The analyses run before the split, because handleInterpretationLoopCfg works on the
		// analysed graphs.
		analysis.conductCfgAnalyses();
		
		ControlFlowGraph cfg = cfgs.get("process_jbc");
		IRCFGPrettyPrinter pp = new IRCFGPrettyPrinter("/home/devuser/Desktop/combined.dot");
		pp.createVisualRepresentation(cfg);
		
		// The count is taken before the split so the assertion below can see the net change in the
		// map.
		int count = cfgs.size();
		// Two graphs are added, "__pre__" and "__post__", so a net gain of one means the original
		// "process_jbc" entry is either removed or replaced.
		HvmCfgHelper.handleInterpretationLoopCfg(cfgs);
		//See if the defines methods are the ones split.
		Assert.assertEquals(count+1, cfgs.size());
		
		ControlFlowGraph preCfg = cfgs.get("process_jbc__pre__");
		ControlFlowGraph postCfg = cfgs.get("process_jbc__post__");
		Assert.assertNotNull(preCfg);
		Assert.assertNotNull(postCfg);
		
		//Print the CFGs on the desktop
		pp = new IRCFGPrettyPrinter("/home/devuser/Desktop/pre.dot");
		pp.createVisualRepresentation(preCfg);
		
		pp = new IRCFGPrettyPrinter("/home/devuser/Desktop/post.dot");
		pp.createVisualRepresentation(postCfg);
		
		//Check the basic block count
		Assert.assertEquals(6, preCfg.getBasicBlocks().size() + postCfg.getBasicBlocks().size());
		// The pre graph keeps the original numbering and starts at block 0.
		Assert.assertEquals(0, preCfg.getBasicBlock(0).getId());
		
		//Check if every node is connected to the same connected_component
		LinkedList<BasicBlock> foundBasicBlocks = new LinkedList<BasicBlock>();
		// Breadth-style walk from the entry block; the found list doubles as the visited set so
		// each block is queued once.
		LinkedList<BasicBlock> queue = new LinkedList<BasicBlock>();
		queue.push(preCfg.getEntryBlock());
		foundBasicBlocks.push(preCfg.getEntryBlock());
		while(queue.size()!=0){
			BasicBlock current = queue.pop();
			
			for(Edge edge : current.getOutgoingEdges()){
				if(!foundBasicBlocks.contains(edge.getTarget())){
					foundBasicBlocks.push(edge.getTarget());
					queue.push(edge.getTarget());
				}
			}
		}
		// Every block of the pre graph must be reachable from its entry, which means the split
		// left no orphaned blocks.
		Assert.assertEquals(preCfg.getBasicBlocks().size(), foundBasicBlocks.size());
	}
}
