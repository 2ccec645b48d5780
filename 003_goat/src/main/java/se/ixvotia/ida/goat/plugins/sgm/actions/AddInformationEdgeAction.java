package se.ixvotia.ida.goat.plugins.sgm.actions;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.plugins.sgm.editors.PortSelectionWindow;
import se.ixvotia.ida.goat.plugins.sgm.editors.SGMGraphEditor;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationPort;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;
import se.ixvotia.ida.goat.plugins.sgm.models.Vertex;

/**
 * Joins an output port of one vertex to an input port of another with an information edge. Until
 * its ports are set it asks for them in a PortSelectionWindow, which then performs it again.
 */
public class AddInformationEdgeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private SGMGraphEditor editor;
	private Vertex source;
	private Vertex target;
	private Point where;
	private InformationPort sourcePort;
	private InformationPort targetPort;

	/**
	 * @param where where the window asking for the ports opens
	 */
	public AddInformationEdgeAction(SGMGraphEditor editor, Vertex source, Vertex target, Point where) {
		super("Information edge from " + source.getTitle() + " to " + target.getTitle() + "...");
		this.editor = editor;
		this.source = source;
		this.target = target;
		this.where = where;
	}

	/**
	 * @return the target's ports
	 */
	public Collection<InputPort> getInputPorts() {
		return target.getInputPorts();
	}

	/**
	 * @return the source's ports
	 */
	public Collection<OutputPort> getOutputPorts() {
		return source.getOutputPorts();
	}

	public void setSourcePort(InformationPort sourcePort) {
		this.sourcePort = sourcePort;
	}

	public void setTargetPort(InformationPort targetPort) {
		this.targetPort = targetPort;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (sourcePort == null || targetPort == null) {
			new PortSelectionWindow(editor, this, where);
		} else {
			SGM sgm = editor.getModel();
			sgm.addInformationEdge(new InformationEdge(null, sgm, source, target, sourcePort, targetPort));
		}
	}
}
