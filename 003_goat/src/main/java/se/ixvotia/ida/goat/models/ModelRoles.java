/*
 * Defines the fixed ModelRole constants. Each is made by role, which also puts it into ROLES under
 * its name, so ModelRole.get can find a role from its saved name, for example "resultsin" gives
 * RESULTS_IN.
 */
package se.ixvotia.ida.goat.models;

import java.util.HashMap;

/**
 * The model roles.
 */
public final class ModelRoles {

	/**
	 * This map must be declared above the constants. Static initialisers run in text order, and
	 * role would otherwise put into a map that is still null.
	 */
	static final HashMap<String, ModelRole> ROLES = new HashMap<String, ModelRole>();

	public static final ModelRole DUMMY = role("dummy");
	public static final ModelRole DETECTS = role("detects");
	public static final ModelRole PREVENTS = role("prevents");
	public static final ModelRole VERIFIES = role("verifies");
	public static final ModelRole IMPLEMENTS = role("implements");
	public static final ModelRole FULFILS = role("fulfils");
	public static final ModelRole EXPLAINS = role("explains");
	public static final ModelRole THREATENS = role("threatens");
	public static final ModelRole RESULTS_IN = role("resultsin");
	public static final ModelRole REMOVES = role("removes");
	public static final ModelRole INDICATES = role("indicates");
	public static final ModelRole MITIGATES = role("mitigates");
	public static final ModelRole CAUSES = role("causes");

	private ModelRoles() {
	}

	private static ModelRole role(String name) {
		ModelRole role = new ModelRole(name);
		ROLES.put(name, role);
		return role;
	}
}
