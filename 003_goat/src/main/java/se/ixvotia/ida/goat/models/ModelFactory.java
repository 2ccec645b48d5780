package se.ixvotia.ida.goat.models;

import se.ixvotia.ida.goat.models.core.Model;

/**
 * Creates models of one type for core elements.
 */
public interface ModelFactory {

	public Model create(Resource element, ModelRole role, String title);

	public Class<?> getCreatedClass();

	public boolean handlesResource(Class<?> type);

	public ModelRole[] rolesProvided(Class<?> type);
}
