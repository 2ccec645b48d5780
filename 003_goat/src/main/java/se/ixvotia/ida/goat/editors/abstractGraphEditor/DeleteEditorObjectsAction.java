/*
 * Wraps deletion as a Swing action labelled "Delete" that passes its stored objects to the
 * editor's deleteObjects, which removes edges and deletable nodes from the open model.
 */
package se.ixvotia.ida.goat.editors.abstractGraphEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Deletes the given objects from the underlying SecurityGraphModel.
 * @serial exclude
 */
public class DeleteEditorObjectsAction extends AbstractAction {
	
	private static final long serialVersionUID = -3191179316754380204L;
	private AbstractGraphEditor<?> editor;
	private Object[] objects;

	
	public DeleteEditorObjectsAction(AbstractGraphEditor<?> editor, Object[] objects) {
		super("Delete");
		this.editor = editor;
		this.objects = objects;
	}

	public void actionPerformed(ActionEvent e){
		// A null array makes deleteObjects use the graph selection current when the action runs.
		editor.deleteObjects(objects);
	}

	

}
