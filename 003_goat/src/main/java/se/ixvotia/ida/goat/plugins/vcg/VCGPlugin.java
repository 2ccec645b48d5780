/*
 * Hooks the VCG plugin into the application's registries when it is initialized. It registers two
 * editor factories, the VCG model factory and the display name of the VCG class, then an XMI
 * generator per model class and a reader per namespace-and-tag pair. Writing and reading are
 * paired: both node classes share one generator, and both node tags share one reader, which tells
 * them apart by tag name.
 */
package se.ixvotia.ida.goat.plugins.vcg;

import se.ixvotia.ida.goat.plugins.GoatPlugin;
import se.ixvotia.ida.goat.plugins.Plugin;
import se.ixvotia.ida.goat.plugins.vcg.editors.ComposedVCGEditorFactory;
import se.ixvotia.ida.goat.plugins.vcg.editors.VCGGraphEditorFactory;
import se.ixvotia.ida.goat.plugins.vcg.models.ConjunctionNode;
import se.ixvotia.ida.goat.plugins.vcg.models.SimpleNode;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;
import se.ixvotia.ida.goat.plugins.vcg.models.VCGXMLGenerator;
import se.ixvotia.ida.goat.plugins.vcg.models.VCGXMLReader;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;
import se.ixvotia.ida.goat.registries.EditorRegistry;
import se.ixvotia.ida.goat.registries.ModelRegistry;
import se.ixvotia.ida.goat.registries.UIRegistry;

@Plugin(copyright = "", license = "", name = "Vulnerability Cause Graph", version = "1.0")
public class VCGPlugin extends GoatPlugin {

	@Override
	public void initialize() {
		EditorRegistry.register(ComposedVCGEditorFactory.instance());
		EditorRegistry.register(VCGGraphEditorFactory.instance());

		ModelRegistry.register(VCG.Factory.instance());

		UIRegistry.registerElementName(VCG.class, "VCG");

		// The generator lookup walks up superclasses, so a subclass of these classes finds these
		// generators too.
		DOMOutputRegistry.register(VCG.class, new VCGXMLGenerator.VCGGenerator());
		DOMOutputRegistry.register(SimpleNode.class, new VCGXMLGenerator.VCGNodeGenerator());
		DOMOutputRegistry.register(ConjunctionNode.class, new VCGXMLGenerator.VCGNodeGenerator());

		// Readers are found by namespace and tag, so these pairs must match what VCGXMLGenerator
		// writes.
		DOMInputRegistry.register(VCGXMLGenerator.NS_URI, VCGXMLGenerator.TAG_VCG, new VCGXMLReader.VCGReader());
		DOMInputRegistry.register(VCGXMLGenerator.NS_URI, VCGXMLGenerator.TAG_SIMPLENODE, new VCGXMLReader.VCGNodeReader());
		DOMInputRegistry.register(VCGXMLGenerator.NS_URI, VCGXMLGenerator.TAG_CONJUNCTIONNODE, new VCGXMLReader.VCGNodeReader());
	}
}
