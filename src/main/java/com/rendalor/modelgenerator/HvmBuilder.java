/*
 * Builds an UPPAAL timed-automata model from an ELF file and a source path, and writes the XML to
 * the third argument or model.xml. Control flow graphs come from the ELF for methodInterpreter,
 * using the HVM opcode mnemonics and the prefix handle, and for the native methods. Some entries
 * are dropped, then analyses and interpretation-loop handling run on the table. The generator
 * turns the table into an NTA, which gains an interface template, rewritten invoke templates and
 * native declarations. The CFGs are then pretty-printed, and the outgoing-edge counts of basic
 * blocks in every reachable CFG are tallied.
 */
package com.rendalor.modelgenerator;

import com.jopdesign.wcet.uppaal.model.NTASystem;
import com.jopdesign.wcet.uppaal.model.Template;
import com.rendalor.cfggenerators.constants.Constants;
import com.rendalor.hvmhelper.HvmCfgHelper;
import com.rendalor.hvmhelper.HvmUppaalHelper;
import com.rendalor.ircfg.BasicBlock;
import com.rendalor.ircfg.ControlFlowGraph;
import com.rendalor.ircfg.Edge;
import com.rendalor.modelgenerator.cfganalysis.CfgAnalysis;
import com.rendalor.modelgenerator.staticmodels.StaticModels;
import com.rendalor.modelgenerator.uppaalmodelgeneratorircfg.UppaalModelGenerator;
import com.rendalor.prettyprinter.AppConfig;
import com.rendalor.prettyprinter.IRCFGPrettyPrinter;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/*
 * class to build a uppaal Model from an elf File
 */
public class HvmBuilder {

	public static void main(String[] args) {

		// With fewer than two arguments the program exits with 1; a third argument, if given,
		// replaces the default output file name.
		if (args.length < 2) {
			System.out.println("Usage: java -jar JvmModelGenerator.jar <elfPath> <sourcePath> [targetName]");
			System.exit(1);
		}

		String targetFileName = "model.xml";
		String sourcePath = args[1];

		AppConfig.appendSourcePaths(sourcePath);

		targetFileName = (args.length > 2) ? args[2] : targetFileName;

		HashMap<String, ControlFlowGraph> cfgtable = null;
		try {
			String elfPath = args[0];
			String fqMethodName = "methodInterpreter";

			cfgtable = HvmCfgHelper.generateCfgsForHvm(fqMethodName, elfPath, Constants.HVM_JBC_OPCODE_MNEMONICS, "handle");

			HvmCfgHelper.generateNativeCfgs(elfPath, Constants.NATIVE_METHODS, cfgtable);

			//removing hack nodes
			cfgtable.remove(fqMethodName);
			// Removing an absent key is a no-op; these entries are dropped before the analyses, so
			// neither the analyses nor the model generator find them in the table.
			cfgtable.remove("hack");
			cfgtable.remove("hack0");
			cfgtable.remove("hack1");

			//do plenty of analyses
			CfgAnalysis analysis = new CfgAnalysis(cfgtable);
			analysis.conductCfgAnalyses();

			//handle interpretation loop
			HvmCfgHelper.handleInterpretationLoopCfg(cfgtable);

			UppaalModelGenerator modelgenerator = new UppaalModelGenerator(fqMethodName, cfgtable, "assembly", Constants.AVR_OPCODE_MNEMONICS);
			NTASystem uppaal = modelgenerator.getUppaalSystem();

			//add the metamoc interface
			Template metamocInterface = StaticModels.getMetamocInterfaceModel("assembly");

			uppaal.addTemplate(metamocInterface);
			// The last character of the system string is dropped and the interface id is appended
			// with ';', so "system A;" becomes "system A,\n\tM;" for an interface id M.
			uppaal.setSystem(uppaal.getSystem().substring(0, uppaal.getSystem().length()-1) + ",\n\t" + metamocInterface.getId() + ";");

			//handle invoke such as invokevirtual
			HvmUppaalHelper.modifyInvokeTemplate(uppaal.getTemplate("handleINVOKEVIRTUAL_OPCODE_T"), Constants.NATIVE_METHODS, "assembly", cfgtable);
			HvmUppaalHelper.modifyInvokeTemplate(uppaal.getTemplate("handleINVOKESPECIAL_OPCODE_T"), Constants.NATIVE_METHODS, "assembly", cfgtable);
			HvmUppaalHelper.modifyInvokeTemplate(uppaal.getTemplate("handleINVOKESTATIC_OPCODE_T"), Constants.NATIVE_METHODS, "assembly", cfgtable);

			//add declarations for native methods
			HvmUppaalHelper.appendNativeDeclarations(uppaal, Constants.NATIVE_METHODS);

			// The visual representation goes to ./prettyprintedCfgs/, independent of the arguments.
			new File("./prettyprintedCfgs/").mkdirs();
			IRCFGPrettyPrinter printer = new IRCFGPrettyPrinter("./prettyprintedCfgs/");
			printer.createVisualRepresentation(cfgtable);

			// print XML structure
			Source xml = new DOMSource(uppaal.toXML());
			TransformerFactory tranFactory = TransformerFactory.newInstance();
			// A Transformer made without a stylesheet copies its input unchanged, so the file
			// holds the XML of uppaal.toXML() as is.
			Transformer transformer = tranFactory.newTransformer();

			Result targetFile = new StreamResult(targetFileName);
			transformer.transform(xml, targetFile);

			//get some statistics
			HashMap<Integer, Integer> edgeStatistics = new HashMap<Integer, Integer>();
			LinkedList<ControlFlowGraph> visited = new LinkedList<ControlFlowGraph>();
			LinkedList<ControlFlowGraph> queue = new LinkedList<ControlFlowGraph>();

			// push and pop both work on the head of the list, so CFGs are processed last-in
			// first-out. Each CFG, root or invoked, is queued at most once through visited.
			for(ControlFlowGraph cfg : cfgtable.values()) {
				queue.push(cfg);
				visited.push(cfg);
			}

			while(queue.size() != 0)
			{
				//take the next cfg
				ControlFlowGraph cfg = queue.pop();

				for(BasicBlock basicBlock : cfg.getBasicBlocks())
				{				
					int edgeCount = basicBlock.getOutgoingEdges().size();

					if (edgeStatistics.containsKey(edgeCount))
						edgeStatistics.put(edgeCount, edgeStatistics.get(edgeCount) + 1);
					else
						edgeStatistics.put(edgeCount, 1);

					//verbose
					if (edgeCount > 1) {
						// Branching blocks are listed with the line of their last instruction, and
						// each target with the line of its first instruction.
						System.out.println("Edge count " + edgeCount + " for " + cfg.getMethodName() + " at line " + basicBlock.getInstructions().get(basicBlock.getInstructions().size() -1 ).getLinenumber());
						for(Edge edge : basicBlock.getOutgoingEdges())
						{
							System.out.println("Target > line " + edge.getTarget().getInstructions().get(0).getLinenumber());
						}
					}

					if (basicBlock.isMethodInvoke()) {
						for(ControlFlowGraph invoked : basicBlock.getMethodInvokeCfg().values()) {
							// Invoked CFGs need not be values of cfgtable, so the traversal also
							// reaches callees outside the table; visited keeps each graph from
							// being counted twice, even when several blocks invoke it.
							if(!visited.contains(invoked))
							{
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
			for(Integer edgeCount : edgeStatistics.keySet()) {
				System.out.println(edgeCount.toString() + " : " + edgeStatistics.get(edgeCount));
			}
		}
		catch (Exception e) {
			System.out.println("An error occured when generating the Model.\n");
			e.printStackTrace();
			System.exit(1);
		}

		System.out.println("done");
	}
}
