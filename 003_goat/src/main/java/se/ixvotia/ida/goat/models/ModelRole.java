package se.ixvotia.ida.goat.models;

/**
 * The role in which a model models a core element. The roles are in ModelRoles.
 */
public class ModelRole implements Comparable<ModelRole> {

	private String name;

	ModelRole(String name) {
		this.name = name;
	}

	/**
	 * @return the role of that name, or null
	 */
	public static ModelRole get(String name) {
		return ModelRoles.ROLES.get(name);
	}

	@Override
	public int compareTo(ModelRole o) {
		return name.compareTo(o.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
