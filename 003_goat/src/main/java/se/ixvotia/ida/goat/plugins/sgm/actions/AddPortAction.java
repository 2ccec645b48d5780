package se.ixvotia.ida.goat.plugins.sgm.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;

/**
 * Adds a port to a ports model.
 */
public class AddPortAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private String name;
	private PortsModel model;
	private int type;

	/**
	 * @param type 0 for an input port, 1 for an output port
	 */
	public AddPortAction(String label, String name, PortsModel model, int type) {
		super(label);
		this.name = name;
		this.model = model;
		this.type = type;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (type == 0) {
			new InputPort(model, null, name);
		} else {
			new OutputPort(model, null, name);
		}
	}
}
