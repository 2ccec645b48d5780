package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.ixvotia.ida.goat.plugins.sgm.actions.RemovePortAction;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;

class PortsEditorClosure4 implements ActionListener {

	final PortsEditor editor;

	PortsEditorClosure4(PortsEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		new RemovePortAction("", (InputPort) PortsEditor.access$700(editor).getSelectedValue(),
		                editor.model).actionPerformed(e);
	}

}
