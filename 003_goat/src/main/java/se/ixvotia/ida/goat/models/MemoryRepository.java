/*
 * Keeps resources in memory keyed by ModelID, along with four two-way indexes of links: core
 * element to model with a role, core element to core element with a role, core element to model
 * element, and model element to model. Every added resource and the ModelInformation are observed.
 * A RemoveMessage from one of them removes that element, while any other message is re-sent to
 * this repository's own observers, as are the add, remove and link events it raises itself.
 * newTransaction starts an empty child whose get and ID queries fall back to its parent chain;
 * commitTransaction copies the child's resources and index entries into the parent, and
 * rollbackTransaction returns the outermost repository without copying anything. Versioned IDs are
 * handled by the latest-version flag in get, by replaceVersion and by getLatestVersionByUUID.
 */
package se.ixvotia.ida.goat.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.core.Artefact;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreElementAssociation;
import se.ixvotia.ida.goat.models.core.CoreElementRole;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.messages.AddMessage;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.plugins.category.models.Category;

/**
 * It is observed by the code that watches the store and observes its own resources and
 * information, so a change made on a resource reaches the store's watchers through update.
 */
public class MemoryRepository extends Observable implements Observer {

	/**
	 * Resources at this transaction level only; contains, isDirty, setDirty and getCached look at
	 * this map alone, while get also searches the parents.
	 */
	private HashMap<ModelID, Resource> contents = new HashMap<ModelID, Resource>();

	/**
	 * The left key is the modelled core element and the right key is the model; each
	 * ModelAssociation also holds the model's role.
	 */
	private TwoWayIndex<ModelID, ModelID, ModelAssociation> modelAssociations = new TwoWayIndex<ModelID, ModelID, ModelAssociation>();

	/**
	 * Directed links: the left key is coreElement1 (the source) and the right key is coreElement2
	 * (the target), so getLeft gives outgoing associations and getRight gives incoming ones.
	 */
	private TwoWayIndex<ModelID, ModelID, CoreElementAssociation> coreElementAssociations = new TwoWayIndex<ModelID, ModelID, CoreElementAssociation>();

	/**
	 * The left key is the core element and the right key is the model element; the association is
	 * built core element first, and getCoreElementIDForModelElement reads that back through
	 * getModelID.
	 */
	private TwoWayIndex<ModelID, ModelID, ModelElementAssociation> coreElementModelElementAssociation = new TwoWayIndex<ModelID, ModelID, ModelElementAssociation>();

	/**
	 * The left key is the model element and the right key is the model; here the association is
	 * built model first, so getArtefactIDForModelElement gets the model from getModelID.
	 */
	private TwoWayIndex<ModelID, ModelID, ModelElementAssociation> modelElementModelAssociation = new TwoWayIndex<ModelID, ModelID, ModelElementAssociation>();
	
	/**
	 * It is observed from construction on, so its messages pass through update to this
	 * repository's observers.
	 */
	private ModelInformation information = new ModelInformation();

	/**
	 * Shared instance created on the first call of instance(); the public constructor can still
	 * make independent repositories.
	 */
	private static MemoryRepository _instance;

	/**
	 * Null for a root repository; it is set only through newTransaction and is followed by get,
	 * the ID queries, commit and rollback.
	 */
	private MemoryRepository parentTransactionElement;

	/**
	 * When true, get treats an ID of version 0 as a request for the newest stored version of that
	 * id; each repository in a chain has its own flag, false by default.
	 */
	private boolean latestVersionFlag = false;

	public static MemoryRepository instance() {
		if (_instance == null)
			_instance = new MemoryRepository();
		return _instance;
	}

	public MemoryRepository() {
		information.addObserver(this);
	}

	/**
	 * The child gets its own empty map, indexes and information, and it sees the parent only
	 * through the fallbacks.
	 */
	private MemoryRepository(MemoryRepository parentTransactionElement) {
		information.addObserver(this);
		this.parentTransactionElement = parentTransactionElement;
	}

	/**
	 * Returns the map's live values view for this level only, so it reflects later adds and
	 * removes and leaves out resources held by parents.
	 */
	public Collection<Resource> getCached() {
		return contents.values();
	}

	public void add(Resource r) {
		if (r == null) {
			throw new NullPointerException();
		}
		// A resource whose identifier is already stored is ignored: the first one stays, no
		// observer is added and no AddMessage is sent. Only this level is checked, so a child may
		// hold an id that its parent also holds.
		if (contains(r.getIdentifier())) {
			return;
		}

		contents.put(r.getIdentifier(), r);
		// Observing the resource lets its RemoveMessage drop it from the store and lets its other
		// messages be relayed, as handled in update.
		r.addObserver(this);

		setChanged();
		notifyObservers(new AddMessage(r));
	}

	/**
	 * Removal cascades by type before the element itself goes. For a core element, its linked
	 * models are handled and its core-element links in both directions are dropped; for a model,
	 * its links to core elements are dropped. Ids not held at this level are ignored, so a second
	 * call for the same id does nothing.
	 */
	public void remove(ModelID id) {
		if (id == null) {
			throw new NullPointerException();
		}
		if (!contains(id)) {
			return;
		}

		Resource element = get(id);

		if (element instanceof CoreElement) {
			for (Model m : getModelsFor(element.getIdentifier())) {
				// A Category keeps its models and only the link is cut; for any other core element
				// the models are removed entirely through this same method, which also cuts their
				// links.
				if (element instanceof Category) {
					removeModelFor(element.getIdentifier(), m.getIdentifier());
				} else {
					remove(m.getIdentifier());
				}
			}

			// removeCoreElementFor drops the pair in both directions, and the backward list below
			// is built only after this loop, so sources already unlinked here are not visited
			// again.
			for (CoreElement ce : getCoreElementsForForwardRelation(element.getIdentifier())) {
				removeCoreElementFor(element.getIdentifier(), ce.getIdentifier());
			}

			for (CoreElement cel : getCoreElementsForBackwardRelation(element.getIdentifier())) {
				removeCoreElementFor(element.getIdentifier(), cel.getIdentifier());
			}
		} else if (element instanceof Model) {
			CoreElement ce = null;
			// getCoreElementFor returns the first non-DUMMY core element still linked, so the loop
			// ends once no such link remains.
			while ((ce = getCoreElementFor(element.getIdentifier())) != null) {
				removeModelFor(ce.getIdentifier(), element.getIdentifier());
			}
		}

		// Unregistering first means any notification the resource sends while being deleted no
		// longer reaches update, and the entry is gone from the map before observers hear of the
		// removal.
		element.deleteObserver(this);
		contents.remove(id);
		element.delete();

		setChanged();
		notifyObservers(new RemoveMessage(element));
	}

	/**
	 * Looks at this level first and then along the parent chain; returns null when no level holds
	 * the id.
	 */
	public Resource get(ModelID id) {
		if (id == null) {
			throw new NullPointerException();
		}
		
		//If the latest version flag is true, get the model with the latest version for an ID of version 0
		if(latestVersionFlag && id.getVersion() == 0){		
			// Example: with the flag on, stored keys of id u with versions 1, 3 and 2, and a
			// request for u with version 0, every key with the same getId() is collected and the
			// loop below keeps the largest version, so the resource under version 3 is returned.
			ArrayList<ModelID> latestVersionIDList = new ArrayList<ModelID>();
			// Search for the elements with the same UUID as the given ID
			for (ModelID key : contents.keySet()) {
				if (key.getId().equals(id.getId()) && id.getVersion() == 0) {
					// Store elements with the same UUID
					latestVersionIDList.add(key);
				}
			}
			
			// Find the element with the greatest version
			ModelID resultID = null;
			for(int i = 0; i < latestVersionIDList.size(); i++){
				ModelID modelID = latestVersionIDList.get(i);
				if(resultID != null){
					if(resultID.getVersion() < modelID.getVersion()){
						resultID = modelID;
					}
				} else {
					resultID = latestVersionIDList.get(i);
				}
			}
			
			// If a similar ID exists in the hashMap, return the element
			if(resultID != null){
				return contents.get(resultID);
			}
	
		} else {
			// Other requests compare keys one by one with equals, so with the flag off a version-0
			// request only matches a key equal to it.
			for (ModelID key : contents.keySet()) {
				if (key.equals(id)) {
					return contents.get(key);
				}
			}
		}
		
		// This is also reached when the flag is on but no local key shares the id; the parent then
		// applies its own flag.
		if (parentTransactionElement == null) {
			return null;
		} else {
			return parentTransactionElement.get(id);
		}
	}

	public boolean contains(ModelID id) {
		return contents.containsKey(id);
	}

	/**
	 * Unlike getCoreElementFor, this throws a NullPointerException for a null, unknown or
	 * non-model id, and it takes the role of the first association whether or not it is DUMMY. A
	 * model with no link gets a null or empty list, and the list access then throws.
	 */
	public ModelRole getModelRoleFor(ModelID id) {
		if (id == null || !contains(id) || !(get(id) instanceof Model)) {
			throw new NullPointerException();
		}

		ArrayList<ModelAssociation> ma = modelAssociations.getRight(id);

		return ma.get(0).getRole();
	}

	public CoreElement getCoreElementFor(ModelID id) {
		if (id == null || !contains(id) || !(get(id) instanceof Model)) {
			return null;
		}

		ArrayList<ModelAssociation> ma = modelAssociations.getRight(id);

		// An empty list is possible because TwoWayIndex.remove leaves emptied lists under their
		// key.
		if (ma == null || ma.size() < 1) {
			return null;
		} else {
			for (ModelAssociation m : ma) {
				// Don't return the core element for a dummy role but for every other
				if (!m.getRole().equals(ModelRoles.DUMMY)) {
					// The associations are scanned in insertion order, and the core element is
					// resolved through Repository.current() rather than through this repository.
					return (CoreElement) Repository.current().get(m.getModelledElement());
				}
			}
			return null;
		}
	}

	public ArrayList<Model> getModelsFor(ModelID id) {
		return getModelsFor(id, Model.class);
	}

	/**
	 * Returns the models linked from the core element in this level's index, each resolved with
	 * get, so parents and the version flag apply. Ids that resolve to nothing or to another type
	 * are skipped, an id with no links gives an empty list, and the unchecked cast holds because
	 * of the isAssignableFrom test.
	 */
	public <T extends Model> ArrayList<T> getModelsFor(ModelID id, Class<T> type) {
		if (id == null) {
			throw new NullPointerException();
		}
		
		ArrayList<ModelAssociation> modelassoc;
		ArrayList<T> result = new ArrayList<T>();

		modelassoc = modelAssociations.getLeft(id);

		if (modelassoc != null) {
			for (ModelAssociation ma : modelassoc) {
				Model m = (Model) get(ma.getModel());

				if (m != null && type.isAssignableFrom(m.getClass())) {
					result.add((T) m);
				}
			}
		}

		return result;
	}

	/**
	 * The ids are not checked against the store, and an equal association already present is not
	 * added again. Repository observers get a notification without an argument, then each end that
	 * get can resolve is asked to announce an EditMessage.
	 */
	public void addModelFor(ModelID element, ModelID model, ModelRole role) {
		if (element == null || model == null || role == null) {
			throw new NullPointerException();
		}
		
		ModelAssociation assoc = new ModelAssociation(element, model, role);

		modelAssociations.add(element, model, assoc);
		setChanged();
		notifyObservers();
		
		Resource r = get(element);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
		
		r = get(model);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
		
	}

	public void removeModelFor(ModelID element, ModelID model) {
		// The copy is needed because TwoWayIndex.remove edits the very list the loop walks. For a
		// model that has never had a link, getRight returns null and the copy constructor throws a
		// NullPointerException. Every association between exactly these two ids is removed,
		// whatever its role, and notifications go out even when none matched.
		ArrayList<ModelAssociation> modelassoc = new ArrayList<ModelAssociation>(modelAssociations.getRight(model));
		
		for (ModelAssociation m : modelassoc) {
			if (m.getModelledElement().equals(element) && m.getModel().equals(model)) {
				modelAssociations.remove(element, model, m);
			}
		}

		setChanged();
		notifyObservers();
		
		Resource r = get(element);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
		
		r = get(model);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
	}

	/**
	 * True as soon as one resource at this level is dirty; parents are not asked.
	 */
	public boolean isDirty() {
		for (Resource r : contents.values()) {
			if (r.isDirty()) {
				return true;
			}
		}

		return false;
	}

	public void setDirty(boolean value) {
		for (Resource r : contents.values()) {
			r.setDirty(value);
		}
	}

	public ModelInformation getInformation() {
		return information;
	}

	/**
	 * Moves this repository's registration to the new object, so only the current information's
	 * messages are relayed.
	 */
	public void setInformation(ModelInformation modelInformation) {
		this.information.deleteObserver(this);
		this.information = modelInformation;
		modelInformation.addObserver(this);
	}

	/**
	 * The parent is not changed until commitTransaction, and reads on the child fall through to
	 * it.
	 */
	public MemoryRepository newTransaction() {
		return new MemoryRepository(this);
	}

	/**
	 * Each child resource goes through the parent's add, so ids the parent already holds keep the
	 * parent's resource, while new ones raise an AddMessage there and are observed by the parent
	 * instead of the child. Index entries are merged by union only, so links removed inside the
	 * child stay in the parent. The child's flag and information are not carried over, and on a
	 * root this returns itself unchanged.
	 */
	public MemoryRepository commitTransaction() {
		if (parentTransactionElement == null) {
			return this;
		}

		for (Resource r : contents.values()) {
			parentTransactionElement.add(r);
			r.deleteObserver(this);
		}

		parentTransactionElement.modelAssociations.mergeWith(modelAssociations);
		parentTransactionElement.coreElementAssociations.mergeWith(coreElementAssociations);
		parentTransactionElement.coreElementModelElementAssociation.mergeWith(coreElementModelElementAssociation);
		parentTransactionElement.modelElementModelAssociation.mergeWith(modelElementModelAssociation);

		return parentTransactionElement;
	}

	/**
	 * Walks up to the outermost repository and returns it; nothing from this or any intermediate
	 * transaction is copied, so callers must continue with the returned object.
	 */
	public MemoryRepository rollbackTransaction() {
		if (parentTransactionElement == null) {
			return this;
		}

		return parentTransactionElement.rollbackTransaction();
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			Resource element = ((RemoveMessage) arg).getObject();

			if (element != null) {
				remove(element.getIdentifier());
			}
		} else {
			setChanged();
			notifyObservers(arg);
		}
	}

	/**
	 * Stores a directed link from coreElement1 to coreElement2, since the reverse direction is a
	 * separate association; notifications follow the same pattern as addModelFor.
	 */
	public void addCoreElementAssociation(ModelID coreElement1, ModelID coreElement2, CoreElementRole role) {
		if (coreElement1 == null || coreElement2 == null || role == null) {
			throw new NullPointerException();
		}
		
		CoreElementAssociation assoc = new CoreElementAssociation(coreElement1, coreElement2, role);
		coreElementAssociations.add(coreElement1, coreElement2, assoc);
		setChanged();
		notifyObservers();
		
		Resource r = get(coreElement1);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
		
		r = get(coreElement2);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
		
	}
	
	/**
	 * Forward search: core elements of the given type that coreElement1 points to
	 */
	public <T extends CoreElement> ArrayList<T> getCoreElementsForForwardRelation(ModelID coreElement1, Class<T> type) {
		if (coreElement1 == null) {
			throw new NullPointerException();
		}

		ArrayList<CoreElementAssociation> coreElementAssoc;
		ArrayList<T> result = new ArrayList<T>();

		// Only this level's index is read, but targets are resolved with get through the parents.
		// Several links to the same target, for instance with different roles, give the element
		// once because of the contains check.
		coreElementAssoc = coreElementAssociations.getLeft(coreElement1);

		if (coreElementAssoc != null) {
			for (CoreElementAssociation cea : coreElementAssoc) {
				CoreElement coreElement = (CoreElement) get(cea.getCoreElement2());

				if (coreElement != null && type.isAssignableFrom(coreElement.getClass())) {
					if (!result.contains(coreElement)) {
						result.add((T) coreElement);
					}
				}
			}
		}
		return result;
	}
	
	public ArrayList<CoreElement> getCoreElementsForForwardRelation(ModelID coreElement1) {
		return getCoreElementsForForwardRelation(coreElement1, CoreElement.class);
	}
	
	/**
	 * Removes the link from coreElement1 to coreElement2 and also the one from coreElement2 to
	 * coreElement1, at most one association per direction. The break is needed because
	 * TwoWayIndex.remove edits the list being iterated, and going on after a removal could throw a
	 * ConcurrentModificationException. Example: with links a to b and b to a,
	 * removeCoreElementFor(a, b) drops both, but a second a-to-b association with another role
	 * would stay.
	 */
	public void removeCoreElementFor(ModelID coreElement1, ModelID coreElement2) {
		ArrayList<CoreElementAssociation> coreElementAssociationEl2 = coreElementAssociations.getRight(coreElement2);
		
		if (coreElementAssociationEl2 != null) {
			for (CoreElementAssociation ce : coreElementAssociationEl2) {
				if (ce.getCoreElement1().equals(coreElement1) && ce.getCoreElement2().equals(coreElement2)) {
					coreElementAssociations.remove(coreElement1, coreElement2, ce);
					break;
				}
			}
		}

		ArrayList<CoreElementAssociation> coreElementAssociationEl1 = coreElementAssociations.getRight(coreElement1);

		if (coreElementAssociationEl1 != null) {
			for (CoreElementAssociation ce : coreElementAssociationEl1) {
				if (ce.getCoreElement2().equals(coreElement1) && ce.getCoreElement1().equals(coreElement2)) {
					coreElementAssociations.remove(coreElement2, coreElement1, ce);
					break;
				}
			}
		}

		setChanged();
		notifyObservers();
		
		Resource r = get(coreElement1);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
		
		r = get(coreElement2);
		if (r != null) {
			r.notifyObservers(new EditMessage(r));
		}
	}
	
	/**
	 * Searches the incoming links of coreElement2 for one from coreElement1. If several match, the
	 * last one's role is returned; the result is null when none matches or coreElement2 has no
	 * links.
	 */
	public CoreElementRole getCoreElementRoleFor(ModelID coreElement1, ModelID coreElement2) {
		if (coreElement2 == null || coreElement1 == null) {
			throw new NullPointerException();
		}
		
		CoreElementRole role = null;
		ArrayList<CoreElementAssociation> cea = coreElementAssociations.getRight(coreElement2);
		
		for (int i = 0; cea != null && i < cea.size(); i++) {
			CoreElementAssociation association = cea.get(i);
			if (association.getCoreElement1().equals(coreElement1) && association.getCoreElement2().equals(coreElement2)) {
				role = association.getCoreElementRole();
			}			
		}
		
		return role;
	}
	
	/**
	 * Unlike getCoreElementsForForwardRelation, this returns raw ids, needs no resource to be
	 * resolvable, and also collects targets from every parent, putting local ones first and
	 * dropping duplicates.
	 */
	public ArrayList<ModelID> getForwardCoreElementsID(ModelID coreElement1) {
		if (coreElement1 == null) {
			throw new NullPointerException();
		}

		ArrayList<ModelID> result = new ArrayList<ModelID>();
		ArrayList<CoreElementAssociation> coreElementAssoc;

		coreElementAssoc = coreElementAssociations.getLeft(coreElement1);

		if (coreElementAssoc != null) {
			for (CoreElementAssociation cea : coreElementAssoc) {
				ModelID modelID = cea.getCoreElement2();
				if (!result.contains(modelID)) {
					result.add(modelID);
				}
			}
		}

		if (parentTransactionElement != null) {
			ArrayList<ModelID> ids = parentTransactionElement.getForwardCoreElementsID(coreElement1);

			for (ModelID id : ids) {
				if (!result.contains(id)) {
					result.add(id);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Mirrors getForwardCoreElementsID over incoming links: returns the sources pointing at
	 * coreElement2, this level first and then the parents.
	 */
	public ArrayList<ModelID> getBackwardCoreElementsID(ModelID coreElement2) {
		if (coreElement2 == null) {
			throw new NullPointerException();
		}

		ArrayList<ModelID> result = new ArrayList<ModelID>();
		ArrayList<CoreElementAssociation> coreElAssoc;

		coreElAssoc = coreElementAssociations.getRight(coreElement2);

		if (coreElAssoc != null) {
			for (CoreElementAssociation cea : coreElAssoc) {
				ModelID modelID = cea.getCoreElement1();
				if (!result.contains(modelID)) {
					result.add(modelID);
				}
			}
		}

		if (parentTransactionElement != null) {
			ArrayList<ModelID> ids = parentTransactionElement.getBackwardCoreElementsID(coreElement2);

			for (ModelID id : ids) {
				if (!result.contains(id)) {
					result.add(id);
				}
			}
		}

		return result;
	}
	
	/**
	 * The model ids are rebuilt from each stored id's getId and version. Local ids are kept even
	 * if repeated, while ids from the parent chain are added only when not yet present.
	 */
	public ArrayList<ModelID> getModelIDsForCoreElement(ModelID coreElement) {
		if (coreElement == null) {
			throw new NullPointerException();
		}

		ArrayList<ModelID> result = new ArrayList<ModelID>();
		ArrayList<ModelAssociation> modelassoc;

		modelassoc = modelAssociations.getLeft(coreElement);

		if (modelassoc != null) {
			for (ModelAssociation ma : modelassoc) {
				ModelID modelID = ModelID.fromString(ma.getModel().getId(), ma.getModel().getVersion());
				result.add(modelID);
			}
		}

		if (parentTransactionElement != null) {
			ArrayList<ModelID> ids = parentTransactionElement.getModelIDsForCoreElement(coreElement);

			for (ModelID id : ids) {
				if (!result.contains(id)) {
					result.add(id);
				}
			}
		}

		return result;
	}

	private <T extends CoreElement> ArrayList<T> getCoreElementsForBackwardRelation(ModelID coreElement, Class<T> type) {
		if (coreElement == null) {
			throw new NullPointerException();
		}

		ArrayList<CoreElementAssociation> coreElementAssoc;
		ArrayList<T> result = new ArrayList<T>();

		// The right index is keyed by the target, so each association's coreElement1 is the source
		// to return.
		coreElementAssoc = coreElementAssociations.getRight(coreElement);

		if (coreElementAssoc != null) {
			for (CoreElementAssociation cea : coreElementAssoc) {
				CoreElement coreEl = (CoreElement) get(cea.getCoreElement1());
				if (coreEl != null && type.isAssignableFrom(coreEl.getClass())) {
					if (!result.contains(coreEl)) {
						result.add((T) coreEl);
					}
				}
			}
		}
		return result;
	}

	public ArrayList<CoreElement> getCoreElementsForBackwardRelation(ModelID coreElement) {
		return getCoreElementsForBackwardRelation(coreElement, CoreElement.class);
	}

	/**
	 * Unlike the other add methods, neither this nor addModelForModelElement notifies any
	 * observer.
	 */
	public void addModelElementForCoreElement(ModelID coreElementID, ModelID modelElementID) {
		if (coreElementID == null || modelElementID == null) {
			throw new NullPointerException();
		}
		
		ModelElementAssociation modelElementAssociation = new ModelElementAssociation(coreElementID, modelElementID);
		coreElementModelElementAssociation.add(coreElementID, modelElementID, modelElementAssociation);

	}

	public void addModelForModelElement(ModelID modelElementID, ModelID modelID) {
		if (modelElementID == null || modelID == null) {
			throw new NullPointerException();
		}
		
		ModelElementAssociation modelElementAssociation = new ModelElementAssociation(modelID, modelElementID);
		modelElementModelAssociation.add(modelElementID, modelID, modelElementAssociation);
	}

	public ModelID getCoreElementIDForModelElement(ModelID modelElementID) {
		if (modelElementID == null) {
			throw new NullPointerException();
		}
		
		ModelID coreElementID = null;
		ArrayList<ModelElementAssociation> modelElementAssoc;

		modelElementAssoc = coreElementModelElementAssociation.getRight(modelElementID);

		// Takes the first association stored for the model element at this level; the result is
		// null when there is none or all were removed.
		if (modelElementAssoc != null && !modelElementAssoc.isEmpty()) {
			coreElementID = modelElementAssoc.get(0).getModelID();
		}

		return coreElementID;
	}

	public ModelID getArtefactIDForModelElement(ModelID modelElementID) {
		if (modelElementID == null) {
			throw new NullPointerException();
		}
		
		ModelID modelID = null;
		ArrayList<ModelElementAssociation> modelElementAssoc;

		modelElementAssoc = modelElementModelAssociation.getLeft(modelElementID);

		if (modelElementAssoc != null && !modelElementAssoc.isEmpty()) {
			// Find the artefact from the list of models
			for (int i = 0; i < modelElementAssoc.size(); i++) {
				Model model = (Model) get(modelElementAssoc.get(i).getModelID());
				if (model != null && Artefact.class.isAssignableFrom(model.getClass())) {
					// If the model is an artefact take its ID
					modelID = model.getIdentifier();
				}
			}
		}
		return modelID;
	}
	
	public boolean isLatestVersionFlag() {
		return latestVersionFlag;
	}

	/**
	 * Affects only this repository; parents consulted by get use their own setting.
	 */
	public void setLatestVersionFlag(boolean latestVersionFlag) {
		this.latestVersionFlag = latestVersionFlag;
	}
	
	/**
	 * Checks if a modelID exists in this element or any of the parent transaction elements
	 * @param modelID
	 */
	public boolean containsInParentTransactions(ModelID modelID){
		if (contents.containsKey(modelID)) {
			return true;
		} else if (parentTransactionElement == null){
			return false;
		} else {
			return parentTransactionElement.containsInParentTransactions(modelID);
		}
	}

	/**
	 * Replaces an old version of an element with the new version
	 * @param resource
	 * @param version
	 * @param name
	 */
	public void replaceVersion(Resource resource, int version, String name) {
		// Acts only when the resource's identifier is a key at this level; otherwise nothing
		// changes, not even the properties.
		ModelID resourceIdentifier = resource.getIdentifier();		
		// Check if an old version exists. If it does, replace the old version with the new version for the same UUID. 
		if (contents.containsKey(resourceIdentifier)) {
			//Create access to all associations where the element is to the left or right of an association
			ArrayList<CoreElementAssociation> coreAssociationsLeft = coreElementAssociations.getLeft(resourceIdentifier);
			// All eight lists are read before setVersion changes the identifier, because the
			// indexes are looked up by that identifier.
			ArrayList<CoreElementAssociation> coreAssociationsRight = coreElementAssociations.getRight(resourceIdentifier);

			ArrayList<ModelElementAssociation> coreElModelElAssocLeft = coreElementModelElementAssociation.getLeft(resourceIdentifier);
			ArrayList<ModelElementAssociation> coreElModelElAssocRight = coreElementModelElementAssociation.getRight(resourceIdentifier);
			
			ArrayList<ModelAssociation> modelAssociationsLeft = modelAssociations.getLeft(resourceIdentifier);
			ArrayList<ModelAssociation> modelAssociationsRight = modelAssociations.getRight(resourceIdentifier);
			
			ArrayList<ModelElementAssociation> modelElModelAssocLeft = modelElementModelAssociation.getLeft(resourceIdentifier);
			ArrayList<ModelElementAssociation> modelElModelAssocRight = modelElementModelAssociation.getRight(resourceIdentifier);

			
			//Remove old resource
			contents.remove(resourceIdentifier);
			
			//Set the resource version and the name
			resourceIdentifier.setVersion(version);
			// The version and name are stored as properties as well as in the identifier. The map
			// entry was taken out before setVersion and is put back below, because the key object
			// itself changes and a HashMap key altered while stored may not be found again.
			resource.setProperty("version", version);
			resource.setProperty("name", name);
			
			
			//Add the updated element
			contents.put(resourceIdentifier, resource);
			
			//Update associations to have the latest version
			if (coreAssociationsLeft != null){
				// Each link naming the resource as its left end is replaced by a new association
				// with the same other end and role, built on the updated identifier; the loops
				// below do the same for the right end and for the other indexes.
				for (int i = 0; i < coreAssociationsLeft.size(); i++){
					CoreElementAssociation oldAssociation = coreAssociationsLeft.get(i);
					ModelID coreEl2 = oldAssociation.getCoreElement2();
					CoreElementRole role = oldAssociation.getCoreElementRole();

					coreElementAssociations.remove(resourceIdentifier, coreEl2, oldAssociation);
					coreElementAssociations.add(resourceIdentifier, coreEl2, new CoreElementAssociation(resourceIdentifier, coreEl2, role));
				}
			}

			if (coreAssociationsRight != null){
				for (int i = 0; i < coreAssociationsRight.size(); i++){
					CoreElementAssociation oldAssociation = coreAssociationsRight.get(i);
					ModelID coreEl1 = oldAssociation.getCoreElement1();
					CoreElementRole role = oldAssociation.getCoreElementRole();

					coreElementAssociations.remove(coreEl1, resourceIdentifier, oldAssociation);
					coreElementAssociations.add(coreEl1, resourceIdentifier, new CoreElementAssociation(coreEl1, resourceIdentifier, role));
				}
			}

			if (modelAssociationsLeft != null){
				for (int i = 0; i < modelAssociationsLeft.size(); i++){
					ModelAssociation oldAssociation = modelAssociationsLeft.get(i);
					ModelID model = oldAssociation.getModel();
					ModelRole role = oldAssociation.getRole();
								
					modelAssociations.remove(resourceIdentifier, model, oldAssociation);
					modelAssociations.add(resourceIdentifier, model, new ModelAssociation(resourceIdentifier, model, role));
				}
			}

			if (modelAssociationsRight != null){
				for (int i = 0; i < modelAssociationsRight.size(); i++){
					ModelAssociation oldAssociation = modelAssociationsRight.get(i);
					ModelID coreElement = oldAssociation.getModelledElement();
					ModelRole role = oldAssociation.getRole();
					
					modelAssociations.remove(coreElement, resourceIdentifier, oldAssociation);
					modelAssociations.add(coreElement, resourceIdentifier, new ModelAssociation(coreElement, resourceIdentifier, role));
				}
			}
			
			if (modelElModelAssocLeft != null){
				for (int i = 0; i < modelElModelAssocLeft.size(); i++){
					ModelElementAssociation oldAssociation = modelElModelAssocLeft.get(i);
					ModelID model = oldAssociation.getModelID();
					
					modelElementModelAssociation.remove(resourceIdentifier, model, oldAssociation);
					// New associations keep each index's argument order: model first here, and
					// core element first in coreElementModelElementAssociation.
					modelElementModelAssociation.add(resourceIdentifier, model, new ModelElementAssociation(model, resourceIdentifier));
				}
			}

			if (modelElModelAssocRight != null){
				for (int i = 0; i < modelElModelAssocRight.size(); i++){
					ModelElementAssociation oldAssociation = modelElModelAssocRight.get(i);
					ModelID modelEl = oldAssociation.getModelElementID();
					
					modelElementModelAssociation.remove(modelEl, resourceIdentifier, oldAssociation);
					modelElementModelAssociation.add(modelEl, resourceIdentifier, new ModelElementAssociation(resourceIdentifier, modelEl));
				}
			}
			
			if (coreElModelElAssocLeft != null){
				for (int i = 0; i < coreElModelElAssocLeft.size(); i++){
					ModelElementAssociation oldAssociation = coreElModelElAssocLeft.get(i);
					ModelID modelEl = oldAssociation.getModelElementID();
							
					coreElementModelElementAssociation.remove(resourceIdentifier, modelEl, oldAssociation);
					coreElementModelElementAssociation.add(resourceIdentifier, modelEl, new ModelElementAssociation(resourceIdentifier, modelEl));	
				}
			}
			
			if (coreElModelElAssocRight != null){
				for (int i = 0; i < coreElModelElAssocRight.size(); i++){
					ModelElementAssociation oldAssociation = coreElModelElAssocRight.get(i);
					ModelID coreEl = oldAssociation.getModelID();
					
					coreElementModelElementAssociation.remove(coreEl, resourceIdentifier, oldAssociation);
					coreElementModelElementAssociation.add(coreEl, resourceIdentifier, new ModelElementAssociation(coreEl, resourceIdentifier));
				}
			}
		}
	}

	/**
	 * Returns the highest version among entries whose identifier's string form equals id and whose
	 * status property is "1", as a String or as the Integer 1, across this level and all parents;
	 * 0 if none qualifies.
	 */
	public Integer getLatestVersionByUUID(String id) {
		Integer currentVersion = 0;
		
		if(parentTransactionElement != null){
			//See if the parent has a greater version first
			Integer parentElVersion = parentTransactionElement.getLatestVersionByUUID(id);
			if(parentElVersion > currentVersion){
				currentVersion = parentElVersion;
			}
		}
		
		//Iterate through each model id in this element
		Set<ModelID> keySet = contents.keySet();
		Iterator<ModelID> iterator = keySet.iterator();
		while (iterator.hasNext()){
			ModelID next = iterator.next();
			Resource resource = contents.get(next);
			Object statusObj = resource.getProperty("status");
			// A missing status, or one of another type, counts as "2", so such entries are never
			// chosen. Example: the parent yields 2, and this level holds version 3 with status "1"
			// and version 4 with status "2", so the result is 3.
			String status = "2";
			if(statusObj instanceof String){
				status = (String) statusObj;
			}else if (statusObj instanceof Integer){
				status = String.valueOf(statusObj);
			}
			
			//If the element has the same UUID, a bigger version than the previous one and status "1", update it
			if(id.equals(next.toString()) && next.getVersion() > currentVersion && status.equals("1")){
				currentVersion = next.getVersion();
			} 
		}
		
		return currentVersion;
	}

	/*
	 * Helper classes
	 */
	
	private class TwoWayIndex<L, R, T> {

		/**
		 * Maps each left key to the associations having it as their left end; right_to_left does
		 * the same for right ends and holds the same objects.
		 */
		private HashMap<L, ArrayList<T>> left_to_right = new HashMap<L, ArrayList<T>>();

		private HashMap<R, ArrayList<T>> right_to_left = new HashMap<R, ArrayList<T>>();
 
		/**
		 * Adds the object under both keys; each list skips an equal object already present, so
		 * repeated adds don't create duplicates.
		 */
		public void add(L left, R right, T o) {
			addLeft(left, o);
			addRight(right, o);
		}

		/**
		 * put stores the list again, which only matters when a new list was created above.
		 */
		private void addLeft(L left, T o) {
			ArrayList<T> ltor = left_to_right.get(left);

			if (ltor == null) {
				ltor = new ArrayList<T>();
			}

			if (!ltor.contains(o)) {
				ltor.add(o);
			}

			left_to_right.put(left, ltor);
		}

		private void addRight(R right, T o) {
			ArrayList<T> rtol = right_to_left.get(right);

			if (rtol == null) {
				rtol = new ArrayList<T>();
			}

			if (!rtol.contains(o)) {
				rtol.add(o);
			}

			right_to_left.put(right, rtol);
		}

		/**
		 * Removes by equals from both lists but keeps the keys, so later lookups can get an empty
		 * list instead of null, and callers check for both.
		 */
		public void remove(L left, R right, T o) {
			ArrayList<T> ltor = left_to_right.get(left);
			ArrayList<T> rtol = right_to_left.get(right);

			if (ltor != null) {
				ltor.remove(o);
			}

			if (rtol != null) {
				rtol.remove(o);
			}
		}

		/**
		 * Returns the internal list itself, or null for a key never added; callers that change the
		 * index while looping must copy the list, as removeModelFor does, or stop at once, as
		 * removeCoreElementFor does.
		 */
		public ArrayList<T> getLeft(L left) {
			return left_to_right.get(left);
		}

		public ArrayList<T> getRight(R right) {
			return right_to_left.get(right);
		}

		public Set<L> getLeftKeySet() {
			return left_to_right.keySet();
		}

		public Set<R> getRightKeySet() {
			return right_to_left.keySet();
		}

		/**
		 * Copies each side separately with the duplicate check of addLeft and addRight; nothing is
		 * removed from this index, and the lists of twi are not shared with it.
		 */
		public void mergeWith(TwoWayIndex<L, R, T> twi) {
			for (L left : twi.getLeftKeySet()) {
				for (T o : twi.getLeft(left)) {
					addLeft(left, o);
				}
			}

			for (R right : twi.getRightKeySet()) {
				for (T o : twi.getRight(right)) {
					addRight(right, o);
				}
			}
		}
	}

}
