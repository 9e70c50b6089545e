/*
 * Builds a UPPAAL timed-automata model of one Java method and writes it as XML, then prints branch
 * statistics for the control flow graphs involved. The method's bytecode is turned into a table of
 * IR control flow graphs, which CfgAnalysis analyses in place before UppaalModelGenerator reads
 * it. An initialisation template and a progress measure on pm are then added to the generated
 * system. Afterwards every graph in the table, and every graph reached through method invocations,
 * is walked once to count basic blocks by their number of outgoing edges. Any exception prints a
 * message and stack trace and exits with status 1.
 */
package com.rendalor.modelgenerator;

import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.Template;
import com.rendalor.cfggenerators.JBCToIRCFG;
import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.modelgenerator.cfganalysis.CfgAnalysis;
import com.rendalor.modelgenerator.uppaalmodelgeneratorircfg.UppaalModelGenerator;
import com.rendalor.prettyprinter.AppConfig;

import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class Main	{

	public static void main(String args[])	{

		
		
		// At least the class path, the fully qualified method name and the source path are needed,
		// so fewer than three arguments exits with status 1.
		if(args.length < 3)	{
			System.out.println("Usage: java -jar modelgenerator.jar <classPath> <fqMethodName> <sourcePath> [targetName]");
			System.exit(1);
		}
		String targetFileName = "model.xml";
		String sourcePath = args[2];
		// Registers the source path in the shared AppConfig list so later lookups of source files
		// can search it.
		AppConfig.appendSourcePaths(sourcePath);
		targetFileName = args.length > 3 ? args[3]: targetFileName;
		/*
		 * Generate the Intermediate Representation CFG
		 */
		HashMap<String, ControlFlowGraph> cfgtable = null;
		
		try {
			String classPath = args[0];
			String fqMethodName = args[1];
			/*
			 * Change here your JBCToIRCFG including a Handler for your target
			 */
			JBCToIRCFG cfggenerator = new JBCToIRCFG(fqMethodName, classPath);
			cfgtable = cfggenerator.generateIRCFG();

			// Drops the entries keyed "hack", "hack0" and "hack1" from the table, so neither the
			// analysis nor the model generator sees them.
			cfgtable.remove("hack");
			cfgtable.remove("hack0");
			cfgtable.remove("hack1");
			/*
			 * Analyse the CFG
			 */
			CfgAnalysis analysis = new CfgAnalysis(cfgtable);
			analysis.conductCfgAnalyses();


			UppaalModelGenerator modelgenerator = new UppaalModelGenerator(fqMethodName, cfgtable, "jvm", Constants.JBC_OPCODE_MNEMONICS);
			NTASystem uppaal = modelgenerator.getUppaalSystem();

			/*
			 * Generate the initialisation Template, add it to the system
			 * declaration and add a progress measure on pm.
			 */
			Template initialisationTemplate = modelgenerator.getInitialisationTemplate(fqMethodName);
			uppaal.addTemplate(initialisationTemplate);
			// Cuts the last character off the system declaration so the template id can be
			// appended to its list; for example, a declaration ending "P;" becomes "P, <id>;"
			// followed by a progress block on pm.
			uppaal.setSystem(uppaal.getSystem().substring(0,uppaal.getSystem().length()-1)
					+", "+ initialisationTemplate.getId() +";\n" +
			"progress {   pm;\n" +
			"}");
			
			
			// pm is declared as a global int so that the progress measure names a declared
			// variable.
			uppaal.appendDeclaration("int pm;\n");
			
			// A Transformer created without a stylesheet copies the DOM unchanged into the target
			// file.
			Source xml = new DOMSource(uppaal.toXML());
			TransformerFactory tranFactory = TransformerFactory.newInstance();
			Transformer transformer = tranFactory.newTransformer(); 
			Result targetFile = new StreamResult(targetFileName);
			transformer.transform(xml, targetFile);
			
			// Maps an outgoing edge count to the number of basic blocks that have it; for example,
			// {1=40, 2=6} means 40 blocks with one successor and 6 with two.
			HashMap<Integer, Integer> edgeStatistics = new HashMap<Integer, Integer>();
			LinkedList<ControlFlowGraph> visited = new LinkedList<ControlFlowGraph>();
			LinkedList<ControlFlowGraph> queue = new LinkedList<ControlFlowGraph>();
			// Seeding both lists with every table graph means an invoked graph that is also in the
			// table is counted only once.
			for(ControlFlowGraph cfg: cfgtable.values()) {
				queue.push(cfg);
				visited.push(cfg);
			}
			// push and pop both work at the head of the list, so graphs are taken last in, first
			// out; the order does not change the counts.
			while(queue.size() != 0) {
				ControlFlowGraph cfg = queue.pop();
				for(BasicBlock basicBlock: cfg.getBasicBlocks()) {
					int edgeCount = basicBlock.getOutgoingEdges().size();
					if(edgeStatistics.containsKey(edgeCount)) {
						edgeStatistics.put(edgeCount, edgeStatistics.get(edgeCount)+1);
					}
					else {
						edgeStatistics.put(edgeCount, 1);
					}
					if(edgeCount > 1) {
						// For a branching block, prints the line of its last instruction and the
						// first-instruction line of each target, so every block reached here needs
						// a non-empty instruction list.
						System.out.println("Edge count " + edgeCount + " for " + cfg.getMethodName() + " at line " + basicBlock.getInstructions().get(basicBlock.getInstructions().size()-1).getLinenumber());
						for(Edge edge: basicBlock.getOutgoingEdges()) {
							System.out.println("Target > line " + edge.getTarget().getInstructions().get(0).getLinenumber());
						}
					}
					if(basicBlock.isMethodInvoke()) {
						for(ControlFlowGraph invoked: basicBlock.getMethodInvokeCfg().values()) {
							// The visited list, which holds the roots from the table too, keeps a
							// graph that is invoked from several places from being queued more
							// than once.
							if(!visited.contains(invoked)) {
								queue.push(invoked);
								visited.push(invoked);
							}
						}
					}
				}
			}
			System.out.println("Statistics");
			System.out.println("================");
			System.out.println("Branches : Count");
			// HashMap keys come out in no defined order, so the rows are not sorted by edge count.
			for(Integer edgeCount: edgeStatistics.keySet()) {
				System.out.println(edgeCount.toString() + " : " + edgeStatistics.get(edgeCount));
			}

		} catch (Exception e) {
			System.out.println("An error occured when generating the Model.\n");
			e.printStackTrace();
			System.exit(1);
		}
		
		System.out.println("done");
		


	}

}
