package se.ixvotia.ida.goat.editors;

import se.ixvotia.ida.goat.models.Resource;

public interface AbstractEditorFactory {
	
	/* how well a factory handles a class of resources/models:
	 * PREFERRED_INTERACTIVE_EDITOR - This editor should be used in general for this resource type.
	 * LAST_RESORT_INTERACTIVE_EDITOR - This editor can edit this resource type, but may not provide full support.
	 * EXPLICIT_INSTANTIATION_ONLY - This editor requires explicit instantiation to be used.
	 * CANT_HANDLE_RESOURCE - This editor cannot handle this resource type. */
	public final static int PREFERRED_INTERACTIVE_EDITOR=10;
	public final static int LAST_RESORT_INTERACTIVE_EDITOR=2;
	public final static int EXPLICIT_INSTANTIATION_ONLY=1;
	public final static int CANT_HANDLE_RESOURCE=0;
	
	/**
	 * Creates and returns an editor which edits that kind of models that
	 * this factory can edit.
	 * @return a newly created editor that this factory is able to construct.
	 */
	public AbstractEditor createEditor();
	
	/**
	 * Determines whether this factory can handle the resource which is
	 * passed as a parameter. Returns either PREFERRED_INTERACTIVE_EDITOR,
	 * LAST_RESORT_INTERACTIVE_EDITOR, EXPLICIT_INSTANTIATION_ONLY or
	 * CANT_HANDLE_RESOURCE. Factories which cannot handle the resource at all
	 * should always return CANT_HANDLE_RESOURCE.
	 * @param res
	 * @return PREFERRED_INTERACTIVE_EDITOR, LAST_RESORT_INTERACTIVE_EDITOR, EXPLICIT_INSTANTIATION_ONLY or CANT_HANDLE_RESOURCE, as defined in the interface. 
	 */
	public int handlesModel(Resource res);
	
	/**
	 * Determines whether this factory can handle a resource represented as a class. Returns PREFERRED_INTERACTIVE_EDITOR,
	 * LAST_RESORT_INTERACTIVE_EDITOR, EXPLICIT_INSTANTIATION_ONLY or
	 * CANT_HANDLE_RESOURCE. Factories which cannot handle the resource at all
	 * should always return CANT_HANDLE_RESOURCE.
	 * @param clzz
	 * @return PREFERRED_INTERACTIVE_EDITOR, LAST_RESORT_INTERACTIVE_EDITOR, EXPLICIT_INSTANTIATION_ONLY or CANT_HANDLE_RESOURCE, as defined in the interface.
	 */
	public int handlesModel(Class<?> clzz);
	/**
	 * Returns the name of the editor which is created by
	 * this factory.
	 * @return the name of the editor created by this factory.
	 */
	public String getEditorName();
}
