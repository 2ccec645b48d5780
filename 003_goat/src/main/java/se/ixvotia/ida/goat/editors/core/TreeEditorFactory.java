/*
 * Hands out new TreeEditor instances through a lazily created shared factory, while answering
 * CANT_HANDLE_RESOURCE to both the resource and the class query.
 */
package se.ixvotia.ida.goat.editors.core;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;

public class TreeEditorFactory implements AbstractEditorFactory {
	private static TreeEditorFactory _instance; 
	
	private TreeEditorFactory() {
		
	}
	
	public static TreeEditorFactory instance() {
		if ( _instance == null ) {
			_instance = new TreeEditorFactory();
		}
		return _instance;
	}
	
	/**
	 * Each call builds a fresh editor; the factory keeps no reference to it.
	 */
	public TreeEditor createEditor() {
		return new TreeEditor();
	}
	
	public int handlesModel(Resource element) {
		return CANT_HANDLE_RESOURCE;
	}

	public String getEditorName() {
		return "Tree editor";
	}

	public int handlesModel(Class<?> classObj) {
		return CANT_HANDLE_RESOURCE;
	}
	
}
