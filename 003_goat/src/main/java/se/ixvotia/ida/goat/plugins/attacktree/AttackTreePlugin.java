/*
 * Registers the attack tree plugin's parts: its graph editor factory, the model factory that turns
 * threats into attack trees, a display name, and paired XML writers and readers. Writers are keyed
 * by Java class and readers by namespace and tag, so every node class needs its own writer entry
 * and every tag its own reader entry.
 */
package se.ixvotia.ida.goat.plugins.attacktree;

import se.ixvotia.ida.goat.plugins.GoatPlugin;
import se.ixvotia.ida.goat.plugins.Plugin;
import se.ixvotia.ida.goat.plugins.attacktree.editors.ATGraphEditorFactory;
import se.ixvotia.ida.goat.plugins.attacktree.models.ATNode;
import se.ixvotia.ida.goat.plugins.attacktree.models.And;
import se.ixvotia.ida.goat.plugins.attacktree.models.AttackTree;
import se.ixvotia.ida.goat.plugins.attacktree.models.AttackTreeXMLGenerator;
import se.ixvotia.ida.goat.plugins.attacktree.models.AttackTreeXMLReader;
import se.ixvotia.ida.goat.plugins.attacktree.models.Or;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;
import se.ixvotia.ida.goat.registries.EditorRegistry;
import se.ixvotia.ida.goat.registries.ModelRegistry;
import se.ixvotia.ida.goat.registries.UIRegistry;

@Plugin(copyright = "", license = "", name = "Attack Tree", version = "1.0")
public class AttackTreePlugin extends GoatPlugin {

	@Override
	public void initialize() {
		EditorRegistry.register(ATGraphEditorFactory.instance());

		// The model factory is what lets a threat be given an attack tree at all.
		ModelRegistry.register(AttackTree.Factory.instance());

		UIRegistry.registerElementName(AttackTree.class, "Attack tree");

		DOMOutputRegistry.register(AttackTree.class, new AttackTreeXMLGenerator.AttackTreeGenerator());
		// And and Or do not extend ATNode, so each node class gets its own entry, all using the
		// same node generator type.
		DOMOutputRegistry.register(ATNode.class, new AttackTreeXMLGenerator.AttackTreeNodeGenerator());
		DOMOutputRegistry.register(And.class, new AttackTreeXMLGenerator.AttackTreeNodeGenerator());
		DOMOutputRegistry.register(Or.class, new AttackTreeXMLGenerator.AttackTreeNodeGenerator());

		// Each tag in the plugin namespace maps to one reader; the three node tags share the node
		// reader, so they must stay in step with the generator's tags.
		DOMInputRegistry.register(AttackTreeXMLGenerator.NS_URI, AttackTreeXMLGenerator.TAG_ATTACKTREE, new AttackTreeXMLReader.AttackTreeReader());
		DOMInputRegistry.register(AttackTreeXMLGenerator.NS_URI, AttackTreeXMLGenerator.TAG_NODE, new AttackTreeXMLReader.AttackTreeNodeReader());
		DOMInputRegistry.register(AttackTreeXMLGenerator.NS_URI, AttackTreeXMLGenerator.TAG_AND, new AttackTreeXMLReader.AttackTreeNodeReader());
		DOMInputRegistry.register(AttackTreeXMLGenerator.NS_URI, AttackTreeXMLGenerator.TAG_OR, new AttackTreeXMLReader.AttackTreeNodeReader());
	}
}
