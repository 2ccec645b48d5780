package se.ixvotia.ida.critiquer.resources;

/** How well an agent class suits an activity class. */
public enum Suitability {
	UNFIT, POSSIBLE
}
