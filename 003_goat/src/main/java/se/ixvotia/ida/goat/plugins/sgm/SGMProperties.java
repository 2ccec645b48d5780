package se.ixvotia.ida.goat.plugins.sgm;

public class SGMProperties {
	
	/**
	 * Property key for the stereotypes of an element.
	 */
	public static final String STEREOTYPES = "stereotypes";
}
