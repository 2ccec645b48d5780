package se.ixvotia.ida.repose.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The relations validated as repairs of each missing is-a relation of the concept being added.
 */
public class ValidatedRelations {

	private static ValidatedRelations instance = new ValidatedRelations();

	/** Keys are missing relations, values the relations validated for them. */
	private HashMap<MyLink, Set<MyLink>> validated = new HashMap<MyLink, Set<MyLink>>();

	private ValidatedRelations() {
	}

	public static ValidatedRelations getInstance() {
		return instance;
	}

	public void restart() {
		validated.clear();
	}

	public Set<MyLink> getValidatedRelation(MyLink missing) {
		if (!validated.containsKey(missing)) {
			validated.put(missing, new HashSet<MyLink>());
		}
		return validated.get(missing);
	}

	/** Returns the relation if it was not validated for the missing relation before. */
	public Set<MyLink> addValidatedRelation(MyLink missing, MyLink relation) {
		Set<MyLink> added = new HashSet<MyLink>();
		if (getValidatedRelation(missing).add(relation)) {
			added.add(relation);
		}
		return added;
	}

	/** Returns those of the relations that were not validated for the missing relation before. */
	public Set<MyLink> addValidatedRelations(MyLink missing, Set<MyLink> relations) {
		Set<MyLink> added = new HashSet<MyLink>();
		for (MyLink relation : relations) {
			added.addAll(addValidatedRelation(missing, relation));
		}
		return added;
	}

	/** Returns those of the relations that were validated for the missing relation. */
	public Set<MyLink> removeValidatedRelations(MyLink missing, Set<MyLink> relations) {
		Set<MyLink> removed = setOperator.doIntersect(getValidatedRelation(missing), relations);
		getValidatedRelation(missing).removeAll(removed);
		return removed;
	}

	/** The relations validated for any missing relation: those the wizard may add to the ontology. */
	public Set<MyLink> getManuallyAddedRelations() {
		Set<MyLink> relations = new HashSet<MyLink>();
		for (Set<MyLink> rels : validated.values()) {
			relations.addAll(rels);
		}
		return relations;
	}
}
