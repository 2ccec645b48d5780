/*
 * A graph vertex tied to a core element. It takes a pale green fill when contributing and a pale
 * red one otherwise, draws as a 100 by 26 rounded rectangle, and adds itself to its SGM when
 * built. It observes the element: a RemoveMessage from the element deletes the vertex, and an
 * EditMessage is sent on as an edit of the vertex itself. The title and the resource type come
 * from the element when there is one, and otherwise from the superclass.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.RoundRectView;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;

/**
 * A vertex that stands for a core element and bears its title, with ports based on those of the
 * element's ports model. A contributing subgoal helps to reach the goal, another works against it.
 * It goes when the element is deleted.
 */
public class Subgoal extends Vertex implements Observer {

	private CoreElement element;
	private boolean contributing;
	private HashMap<ModelID, InputPort> inputPorts;
	private HashMap<ModelID, OutputPort> outputPorts;

	public Subgoal(CoreElement element, ModelID id, SGM sgm, boolean contributing, HashMap<ModelID, InputPort> inputPorts,
			HashMap<ModelID, OutputPort> outputPorts) {
		super(id, sgm, contributing ? new Color(218, 255, 218) : new Color(255, 218, 218));
		this.element = element;
		this.contributing = contributing;
		this.inputPorts = inputPorts;
		this.outputPorts = outputPorts;
		// A null element is accepted, but then nothing observes it, so only a direct delete()
		// removes this vertex.
		if (element != null) {
			element.addObserver(this);
		}
		CellViewFactory.setViewClass(attributes, RoundRectView.class);
		setGOATBounds(new Rectangle2D.Double(0, 0, 100, 26));
		// The vertex joins the SGM last, once its view class and bounds are set.
		sgm.addNode(this);
	}

	public boolean isContributing() {
		return contributing;
	}

	@Override
	public Collection<InputPort> getInputPorts() {
		// Each call returns a new list of the map's values, so a caller that changes the list
		// leaves the port map alone.
		return new ArrayList<InputPort>(inputPorts.values());
	}

	@Override
	public Collection<OutputPort> getOutputPorts() {
		return new ArrayList<OutputPort>(outputPorts.values());
	}

	@Override
	public Resource getResource() {
		return element;
	}

	@Override
	public String getResourceType() {
		// The simple class name in lower case, so an element of class Cause gives "cause".
		return (element == null) ? null : element.getClass().getSimpleName().toLowerCase();
	}

	@Override
	public String getTitle() {
		return (element == null) ? super.getTitle() : element.getTitle();
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			delete();
		} else if (arg instanceof EditMessage) {
			notifyObservers(new EditMessage(this));
		}
	}
}
