package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.ixvotia.ida.goat.plugins.sgm.actions.AddPortAction;

class PortsEditorClosure6 implements ActionListener {

	final PortsEditor editor;

	PortsEditorClosure6(PortsEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		// 1 selects an output port
		new AddPortAction("", PortsEditor.access$800(editor).getText(), editor.model,
		                1).actionPerformed(e);
		PortsEditor.access$800(editor).setText("");
	}

}
