// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// A network of timed automata: global declarations, automata and the system line, written to a
// file in UPPAAL's XML format (no DOCTYPE) with the locations placed apart.
package uppaal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NTA {

	private List<Declaration> declarations = new ArrayList<Declaration>();
	private List<Automaton> automata = new ArrayList<Automaton>();
	private SystemDeclaration systemDeclaration = new SystemDeclaration();

	public List<Declaration> getDeclarations() {
		return declarations;
	}

	public SystemDeclaration getSystemDeclaration() {
		return systemDeclaration;
	}

	public void addAutomaton(Automaton automaton) {
		automata.add(automaton);
	}

	/** Failures to build or write the file are thrown as unchecked exceptions. */
	public void writePrettyLayoutModelToFile(String path) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element nta = doc.createElement("nta");
			doc.appendChild(nta);
			String declarationText = "";
			for (Declaration declaration : declarations)
				declarationText += declaration.text + "\n";
			Element declarationElement = doc.createElement("declaration");
			declarationElement.setTextContent(declarationText);
			nta.appendChild(declarationElement);
			for (Automaton automaton : automata)
				nta.appendChild(automaton.toXML(doc));
			Element system = doc.createElement("system");
			system.setTextContent(systemDeclaration.toString());
			nta.appendChild(system);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
		} catch (Exception e) {
			throw new RuntimeException("Cannot write UPPAAL model to " + path, e);
		}
	}
}
