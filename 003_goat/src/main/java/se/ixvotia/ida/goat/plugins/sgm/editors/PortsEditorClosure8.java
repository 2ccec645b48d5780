package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.ixvotia.ida.goat.plugins.sgm.actions.RemovePortAction;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;

class PortsEditorClosure8 implements ActionListener {

	final PortsEditor editor;

	PortsEditorClosure8(PortsEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		new RemovePortAction("", (OutputPort) PortsEditor.access$900(editor).getSelectedValue(),
		                editor.model).actionPerformed(e);
	}

}
