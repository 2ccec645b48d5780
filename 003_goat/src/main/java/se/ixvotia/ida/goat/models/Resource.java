package se.ixvotia.ida.goat.models;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Set;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;

/**
 * Anything kept in a repository: an identifier, a title and named properties.
 * A new resource registers itself in the current repository.
 */
public abstract class Resource extends Observable {

	/** The property that holds the title. */
	public static final String NAME = "Name";

	private ModelID identifier;
	private LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
	private boolean dirty = true;

	public Resource() {
		this(null);
	}

	/**
	 * @param id the identifier; a new one is generated if null
	 */
	public Resource(ModelID id) {
		this.identifier = (id == null) ? new ModelID() : id;
		if (Repository.isAutoRegister() && Repository.current() != null) {
			Repository.current().add(this);
		}
	}

	public ModelID getIdentifier() {
		return identifier;
	}

	public String getTitle() {
		Object title = getProperty(NAME);
		return (title == null) ? null : title.toString();
	}

	public void setTitle(String title) {
		setProperty(NAME, title);
	}

	/**
	 * @return the value, or null if the property is not set
	 */
	public Object getProperty(String name) {
		return properties.get(name);
	}

	public Object getProperty(String name, Object defaultValue) {
		return hasProperty(name) ? properties.get(name) : defaultValue;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
		dirty = true;
		notifyObservers(new EditMessage(this));
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public void removeProperty(String name) {
		properties.remove(name);
		dirty = true;
		notifyObservers(new EditMessage(this));
	}

	public Set<String> getPropertyNames() {
		return new LinkedHashSet<String>(properties.keySet());
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Tells the observers that this resource is gone; the repository then removes it.
	 */
	public void delete() {
		notifyObservers(new RemoveMessage(this));
	}

	/**
	 * Resources notify on every call, changed or not.
	 */
	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}
}
