/*
 * A Swing action that, when fired, detaches one port from its ports model and then removes it from
 * the current Repository by identifier.
 */
package se.ixvotia.ida.goat.plugins.sgm.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationPort;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;

/**
 * Takes a port out of its ports model and the repository.
 */
public class RemovePortAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private InformationPort port;
	private PortsModel model;

	public RemovePortAction(String label, InformationPort port, PortsModel model) {
		super(label);
		this.port = port;
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both references are fixed at construction, so each firing acts on the same port and
		// model.
		model.removePort(port);
		Repository.current().remove(port.getIdentifier());
	}
}
