package se.ixvotia.ida.goat.models;

import java.util.UUID;

/**
 * Identifies a resource: a UUID and a version. Version 0 stands for the latest version.
 */
public class ModelID {

	private String id;
	private int version;

	/**
	 * Creates a new identifier with a random UUID, version 1.
	 */
	public ModelID() {
		this(UUID.randomUUID().toString(), 1);
	}

	private ModelID(String id, int version) {
		this.id = id;
		this.version = version;
	}

	public static ModelID fromString(String id, int version) {
		return new ModelID(id, version);
	}

	public String getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ModelID)) {
			return false;
		}
		ModelID other = (ModelID) o;
		return id.equals(other.id) && version == other.version;
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + version;
	}

	/**
	 * @return the bare UUID
	 */
	@Override
	public String toString() {
		return id;
	}
}
