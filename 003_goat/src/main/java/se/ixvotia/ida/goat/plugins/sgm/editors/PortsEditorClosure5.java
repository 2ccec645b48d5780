package se.ixvotia.ida.goat.plugins.sgm.editors;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PortsEditorClosure5 implements ListSelectionListener {

	final PortsEditor editor;

	PortsEditorClosure5(PortsEditor editor) {
		this.editor = editor;
	}

	public void valueChanged(ListSelectionEvent e) {
		PortsEditor.access$500(editor);
	}

}
