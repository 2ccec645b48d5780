/*
 * Defines the four core element association roles. role registers each one in ROLES, so
 * CoreElementRole.get finds it by name, for example "peerof" gives PEEROF.
 */
package se.ixvotia.ida.goat.models.core;

import java.util.HashMap;

/**
 * The core element association roles.
 */
public final class CoreElementRoles {

	/**
	 * This map must stay above the constants, which fill it during static initialisation.
	 */
	static final HashMap<String, CoreElementRole> ROLES = new HashMap<String, CoreElementRole>();

	public static final CoreElementRole CHILDOF = role("childof");
	public static final CoreElementRole PARENTOF = role("parentof");
	public static final CoreElementRole PEEROF = role("peerof");
	public static final CoreElementRole CANALSOBE = role("canalsobe");

	private CoreElementRoles() {
	}

	private static CoreElementRole role(String name) {
		CoreElementRole role = new CoreElementRole(name);
		ROLES.put(name, role);
		return role;
	}
}
