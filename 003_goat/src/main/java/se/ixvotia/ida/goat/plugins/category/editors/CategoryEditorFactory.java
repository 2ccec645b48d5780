/*
 * Creates CategoryEditor instances from one lazily built shared factory, and claims Category
 * resources and classes as their preferred interactive editor.
 */
package se.ixvotia.ida.goat.plugins.category.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.category.models.Category;

public class CategoryEditorFactory implements AbstractEditorFactory {

    private static CategoryEditorFactory _instance;

    public static CategoryEditorFactory instance() {
	if (_instance == null)
	    _instance = new CategoryEditorFactory();
	return _instance;
    }

    private CategoryEditorFactory() {
    }

    @Override
    public CategoryEditor createEditor() {
	return new CategoryEditor();
    }

    @Override
    public String getEditorName() {
	return "Category editor";
    }

    @Override
    public int handlesModel(Resource element) {
	if (element instanceof Category)
	    return PREFERRED_INTERACTIVE_EDITOR;

	return CANT_HANDLE_RESOURCE;
	
    }

    @Override
    public int handlesModel(Class<?> classObj) {
	// Matches Category and its subclasses; a null class throws NullPointerException.
	if (Category.class.isAssignableFrom(classObj))
	    return PREFERRED_INTERACTIVE_EDITOR;
	return CANT_HANDLE_RESOURCE;
    }

}
