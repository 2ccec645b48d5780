package se.ixvotia.ida.goat.plugins.sgm.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Artefact;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;

/**
 * The input and output ports of a security goal or activity seen as a component. The subgoals of SGMs that
 * stand for the element get ports based on these. Until it is ready (while it is read), changes
 * to its ports are not passed on.
 */
public class PortsModel extends Artefact implements Observer {

	public static final String MIME_TYPE = "application/x-shields-portsmodel";

	private ArrayList<InformationPort> ports = new ArrayList<InformationPort>();
	private boolean ready = false;

	public static class Factory implements ModelFactory {
		private static Factory _instance;

		public static Factory instance() {
			if (_instance == null) {
				_instance = new Factory();
			}
			return _instance;
		}

		static ModelRole[] providedRoles = { ModelRoles.IMPLEMENTS };

		@Override
		public Model create(Resource element, ModelRole role, String title) {
			if (element != null && handlesResource(element.getClass())) {
				PortsModel model = new PortsModel(null, (CoreElement) element, title);
				model.setReady(true);
				return model;
			}
			return null;
		}

		@Override
		public Class<?> getCreatedClass() {
			return PortsModel.class;
		}

		@Override
		public boolean handlesResource(Class<?> type) {
			return type == SecurityGoal.class || type == SecurityActivity.class;
		}

		@Override
		public ModelRole[] rolesProvided(Class<?> type) {
			return providedRoles;
		}
	}

	/**
	 * A ports model describes how its element is implemented, in the role IMPLEMENTS.
	 */
	public PortsModel(ModelID id, CoreElement element, String title) {
		super(id, element, ModelRoles.IMPLEMENTS, title);
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	void addPort(InformationPort port) {
		ports.add(port);
		port.addObserver(this);
		changed();
	}

	public void removePort(InformationPort port) {
		if (ports.remove(port)) {
			port.deleteObserver(this);
			changed();
		}
	}

	private void changed() {
		if (ready) {
			setDirty(true);
			notifyObservers(new EditMessage(this));
		}
	}

	public Collection<InputPort> getInputPorts() {
		ArrayList<InputPort> result = new ArrayList<InputPort>();
		for (InformationPort port : ports) {
			if (port instanceof InputPort) {
				result.add((InputPort) port);
			}
		}
		return result;
	}

	public Collection<OutputPort> getOutputPorts() {
		ArrayList<OutputPort> result = new ArrayList<OutputPort>();
		for (InformationPort port : ports) {
			if (port instanceof OutputPort) {
				result.add((OutputPort) port);
			}
		}
		return result;
	}

	/**
	 * @return the port with the identifier's UUID, whatever its version, or null
	 */
	public InformationPort getPort(ModelID id) {
		for (InformationPort port : ports) {
			if (port.getIdentifier().getId().equals(id.getId())) {
				return port;
			}
		}
		return null;
	}

	@Override
	public Collection<ModelElement> getElements() {
		return new ArrayList<ModelElement>(ports);
	}

	@Override
	public ModelElement getElement(ModelID id) {
		return getPort(id);
	}

	@Override
	public String getMimeType() {
		return MIME_TYPE;
	}

	/**
	 * A renamed port changes the model; a deleted one leaves it.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			removePort((InformationPort) o);
		} else {
			changed();
		}
	}
}
