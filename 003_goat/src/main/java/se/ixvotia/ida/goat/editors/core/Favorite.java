package se.ixvotia.ida.goat.editors.core;

import java.util.ArrayList;
import java.util.Objects;

import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.registries.ModelRegistry;
import se.ixvotia.ida.goat.registries.UIRegistry;

/**
 * A favorite model: for a core element type, a model factory and the role of
 * the models it creates. Stored in the preferences as one line.
 */
public class Favorite {

	private final String type;

	private final ModelRole role;

	private final ModelFactory model;

	public Favorite(Class<?> type, ModelRole role, ModelFactory model) {
		this.type = type.getName();
		this.role = role;
		this.model = model;
	}

	/** @return The name of the core element class. */
	public String getType() {
		return type;
	}

	public Class<?> getTypeClass() throws ClassNotFoundException {
		return Class.forName(type);
	}

	public ModelRole getRole() {
		return role;
	}

	public ModelFactory getModel() {
		return model;
	}

	public String serialize() {
		return type + "\t" + role + "\t" + model.getClass().getName();
	}

	/**
	 * @return The favorite written by {@link #serialize()}, or null if its
	 *         type, role or factory isn't known (any more).
	 */
	public static Favorite parse(String line) {
		String[] parts = line.split("\t");
		if (parts.length != 3 || ModelRole.get(parts[1]) == null)
			return null;
		try {
			Class<?> type = Class.forName(parts[0]);
			ModelRole role = ModelRole.get(parts[1]);
			ArrayList<ModelFactory> factories = ModelRegistry.getFactories(type).get(role);
			if (factories != null) {
				for (ModelFactory f : factories) {
					if (f.getClass().getName().equals(parts[2]))
						return new Favorite(type, role, f);
				}
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Favorite))
			return false;
		Favorite f = (Favorite) o;
		return type.equals(f.type) && Objects.equals(role, f.role) && Objects.equals(model, f.model);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, role, model);
	}

	@Override
	public String toString() {
		return "New " + UIRegistry.getElementName(model.getCreatedClass()) + " (" + role + ")";
	}
}
