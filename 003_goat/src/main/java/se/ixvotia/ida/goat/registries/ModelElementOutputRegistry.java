package se.ixvotia.ida.goat.registries;

import java.util.HashMap;

/**
 * The generators that describe a model element to the SVRS, by the element's class: the type of
 * the resource it stands for. The local SVRS replacement finds that resource by itself
 * (ModelElement.getResource), so nothing reads them here.
 */
public class ModelElementOutputRegistry {

	private static HashMap<Class<?>, DOMOutputRegistry.DOMOutputGenerator> generators = new HashMap<Class<?>, DOMOutputRegistry.DOMOutputGenerator>();

	public static void register(Class<?> type, DOMOutputRegistry.DOMOutputGenerator generator) {
		generators.put(type, generator);
	}
}
