package com.rendalor.uppaallayouter;

import static com.rendalor.testsupport.ModelFiles.count;

import com.rendalor.modelgenerator.staticmodels.StaticModels;

import java.util.HashSet;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Laying out the METAMOC hardware model, as StaticModelsTest and the README do.
 */
public class UppaalLayouterTest {

	/**
	 * A new document with the same model, every location placed apart from the others of its
	 * template and its name beside it; the given document stays as it was.
	 */
	@Test
	public void testEveryLocationPlaced() throws Exception {
		Document model = StaticModels.getMetamocAVRModel("assembly").toXML();
		Document laidOut = new UppaalLayouter(model).getLayoutedXmlW3Document();

		Assert.assertNotSame(model, laidOut);
		// The input document stays unplaced.
		Assert.assertEquals(0, count(model, "//location[@x]"));
		for (String element : new String[] {"template", "location", "transition", "label", "declaration", "system"}) {
			// The element counts match, so the layout copied the whole model.
			Assert.assertEquals(element, count(model, "//" + element), count(laidOut, "//" + element));
		}
		NodeList locations = laidOut.getElementsByTagName("location");
		HashSet<String> positions = new HashSet<String>();
		for (int i = 0; i < locations.getLength(); i++) {
			Element location = (Element) locations.item(i);
			// This relies on the template's own name element coming before its locations' names in
			// document order.
			String template = ((Element) location.getParentNode()).getElementsByTagName("name").item(0).getTextContent();
			// add fails when two locations of one template share a point, and parseInt fails when
			// x or y is missing.
			Assert.assertTrue(positions.add(template + " " + Integer.parseInt(location.getAttribute("x")) + "," + Integer.parseInt(location.getAttribute("y"))));
		}
		Assert.assertEquals(count(laidOut, "//location/name"), count(laidOut, "//location/name[@x and @y]"));
	}
}
