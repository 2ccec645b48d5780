package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import se.ixvotia.ida.goat.plugins.sgm.actions.RenamePortAction;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;

class PortsEditorClosure7 implements ActionListener {

	final PortsEditor editor;

	PortsEditorClosure7(PortsEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		new RenamePortAction("", (OutputPort) PortsEditor.access$900(editor).getSelectedValue(),
		                JOptionPane.showInputDialog(
		                                editor.getWindow(),
		                                "Rename "
		                                                + ((OutputPort) PortsEditor.access$900(editor)
		                                                                .getSelectedValue())
		                                                                .getTitle() + " to:",
		                                "Rename port", JOptionPane.PLAIN_MESSAGE)).actionPerformed(e);
	}

}
