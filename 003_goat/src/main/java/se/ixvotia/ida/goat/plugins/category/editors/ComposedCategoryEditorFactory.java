/*
 * Creates ComposedCategoryEditor instances from one lazily built shared factory, and answers
 * EXPLICIT_INSTANTIATION_ONLY for every resource and class given, null included.
 */
package se.ixvotia.ida.goat.plugins.category.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;

public class ComposedCategoryEditorFactory implements AbstractEditorFactory
{
    private static ComposedCategoryEditorFactory _instance;

    private ComposedCategoryEditorFactory()
    {
    }

    /**
     * The first call builds the instance and later calls reuse it.
     */
    public static ComposedCategoryEditorFactory instance()
    {
        if (_instance == null)
            _instance = new ComposedCategoryEditorFactory();
        return _instance;
    }

    public ComposedCategoryEditor createEditor()
    {
        return new ComposedCategoryEditor();
    }

    public String getEditorName()
    {
        return "Composed category editor";
    }

    public int handlesModel(Resource element)
    {
        return EXPLICIT_INSTANTIATION_ONLY;
    }

    public int handlesModel(Class<?> classObj)
    {
        return EXPLICIT_INSTANTIATION_ONLY;
    }
}
