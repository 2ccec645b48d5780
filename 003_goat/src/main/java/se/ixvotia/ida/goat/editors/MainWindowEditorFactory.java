/*
 * Supplies the root main-window editor through one shared factory that is created lazily. It
 * reports that it handles no resource or class, so this editor is only ever obtained by calling
 * createEditor directly.
 */
package se.ixvotia.ida.goat.editors;

import se.ixvotia.ida.goat.models.Resource;

public class MainWindowEditorFactory implements AbstractEditorFactory {
	private static MainWindowEditorFactory _instance;
	
	private MainWindowEditorFactory() {
		
	}
	
	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static MainWindowEditorFactory instance() {
		if (_instance==null) {
			_instance=new MainWindowEditorFactory();
		}
		return _instance;
	}
	
	@Override
	public MainWindowEditor createEditor() {
		return new MainWindowEditor();
	}
	
	/**
	 * Always CANT_HANDLE_RESOURCE, because this editor edits the whole repository rather than a
	 * single resource.
	 */
	@Override
	public int handlesModel(Resource res) {
		return AbstractEditorFactory.CANT_HANDLE_RESOURCE;
	}

	@Override
	public String getEditorName() {
		return "GOAT main window";
	}

	@Override
	public int handlesModel(Class<?> clzz) {
		return AbstractEditorFactory.CANT_HANDLE_RESOURCE;
	}
}
