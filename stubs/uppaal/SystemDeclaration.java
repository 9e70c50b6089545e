// Stand-in for the UPPAAL automata library (package uppaal), which no package registry serves.
// The system line: "system a, b, ...;" from the instances added in order.
package uppaal;

import java.util.ArrayList;
import java.util.List;

public class SystemDeclaration {

	private List<String> instances = new ArrayList<String>();

	public void addSystemInstance(String name) {
		instances.add(name);
	}

	@Override
	public String toString() {
		String system = "system ";
		for (int i = 0; i < instances.size(); i++)
			system += (i > 0 ? ", " : "") + instances.get(i);
		return system + ";";
	}
}
