package se.ixvotia.ida.goat.main.search;

/**
 * The relation a search follows from its source to its destinations.
 */
public class SearchRelationData {

	private String relationType;
	private String relationSpecialization;
	private String relationDirection;

	/**
	 * @param relationType coreelementassociation, modelassociation or modeldecomposition
	 * @param relationSpecialization a role, or null
	 * @param relationDirection forward, backward, self, or null
	 */
	public SearchRelationData(String relationType, String relationSpecialization, String relationDirection) {
		this.relationType = relationType;
		this.relationSpecialization = relationSpecialization;
		this.relationDirection = relationDirection;
	}

	public String getRelationType() {
		return relationType;
	}

	public String getRelationSpecialization() {
		return relationSpecialization;
	}

	public String getRelationDirection() {
		return relationDirection;
	}
}
