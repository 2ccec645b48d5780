package se.ixvotia.ida.goat.registries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelRole;

/**
 * The model factories, by the core element types and roles they handle.
 */
public class ModelRegistry {

	private static ArrayList<ModelFactory> factories = new ArrayList<ModelFactory>();

	public static void register(ModelFactory factory) {
		if (!factories.contains(factory)) {
			factories.add(factory);
		}
	}

	/**
	 * @return for each role, the factories that model the type in that role
	 */
	public static Map<ModelRole, ArrayList<ModelFactory>> getFactories(Class<?> type) {
		HashMap<ModelRole, ArrayList<ModelFactory>> result = new HashMap<ModelRole, ArrayList<ModelFactory>>();
		for (ModelFactory factory : factories) {
			if (factory.handlesResource(type)) {
				for (ModelRole role : factory.rolesProvided(type)) {
					if (!result.containsKey(role)) {
						result.put(role, new ArrayList<ModelFactory>());
					}
					result.get(role).add(factory);
				}
			}
		}
		return result;
	}
}
