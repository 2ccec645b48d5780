package se.ixvotia.ida.goat.plugins.sgm.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.plugins.sgm.models.InformationPort;

/**
 * Renames a port; the ports based on it bear the new name.
 */
public class RenamePortAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private InformationPort port;
	private String name;

	public RenamePortAction(String label, InformationPort port, String name) {
		super(label);
		this.port = port;
		this.name = name;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		port.setTitle(name);
	}
}
