/*
 * Creates CategoryTreeEditor instances, with or without a root node name, from one lazily built
 * shared factory. It declines every resource and class, so its editors come from direct
 * createEditor calls like those in CategoryEditor and ComposedCategoryEditor.
 */
package se.ixvotia.ida.goat.plugins.category.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;

public class CategoryTreeEditorFactory implements AbstractEditorFactory {

    private static CategoryTreeEditorFactory _instance;

    private CategoryTreeEditorFactory() {

    }

    /**
     * The first call creates the instance and later calls return the same one.
     */
    public static CategoryTreeEditorFactory instance() {
	if (_instance == null) {
	    _instance = new CategoryTreeEditorFactory();
	}
	return _instance;
    }

    public CategoryTreeEditor createEditor() {
	return new CategoryTreeEditor();
    }

    public CategoryTreeEditor createEditor(String rootNodeName) {
	return new CategoryTreeEditor(rootNodeName);
    }

    public String getEditorName() {
	return "Category tree editor";
    }

    public int handlesModel(Resource element) {

	return CANT_HANDLE_RESOURCE;
    }

    public int handlesModel(Class<?> classObj) {
	return CANT_HANDLE_RESOURCE;
    }
}
