package se.ixvotia.ida.goat.models.core;

/**
 * The role of an association between two core elements. The roles are in CoreElementRoles.
 */
public class CoreElementRole {

	private String name;

	CoreElementRole(String name) {
		this.name = name;
	}

	/**
	 * @return the role of that name, or null
	 */
	public static CoreElementRole get(String name) {
		return CoreElementRoles.ROLES.get(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
