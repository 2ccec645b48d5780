/*
 * A model type built only for tests; register installs a writer and a reader for it in the DOM
 * registries, using the urn:test namespace and the element name Model.
 */
package se.ixvotia.ida.goat.models;

import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreXMLReader;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

/**
 * Test helper: a model type with a generator and a reader written the way the plugins write theirs.
 */
public class TestModel extends Model {

	public TestModel(ModelID id, CoreElement element, ModelRole role, String title) {
		super(id, element, role, title);
	}

	public static void register() {
		DOMOutputRegistry.register(TestModel.class, (r, parent, builder) -> builder.createTopLevelElementNS("urn:test", "T", "Model", r));
		// Reads the model's identifier and looks up its core element association. If that core
		// element has not been read yet, the node is put off for later. With no association, the
		// model gets a null element.
		DOMInputRegistry.register("urn:test", "Model", (node, reader) -> {
			ModelID id = CoreXMLReader.readID(reader, node, "id", "version");
			ModelID core = reader.findModelAssociationCore(id);
			CoreElement element = null;
			if (core != null) {
				element = (CoreElement) reader.getElement(core);
				if (element == null) {
					reader.processLater(node);
					return;
				}
			}
			// The title is left empty here; child nodes are read after the resource is set.
			reader.setResource(new TestModel(id, element, reader.findModelAssociationRole(id), ""));
			reader.processNode(node.getFirstChild());
		});
	}
}
