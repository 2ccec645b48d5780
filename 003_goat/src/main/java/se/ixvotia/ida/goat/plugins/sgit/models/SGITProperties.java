/*
 * String constants naming the XMI namespace, element tags, document-type values and attribute
 * names used when SGIT models are saved and loaded.
 */
package se.ixvotia.ida.goat.plugins.sgit.models;

/**
 * Declares all XMI tags and attribute names for the
 * saving and loading of SGIT models
 *
 */

public final class SGITProperties {
	/**
	 * Prefix and namespace for the SGIT-specific elements, separate from the core namespace that
	 * the property translators write into.
	 */
	public static final String NS_TAG = "SGIT";
	public static final String NS_URI = "http://www.shields-project.eu/SHIELDS/models/sgit";

	//TAGS
	public	static final String TAG_SGIT = "SGIT";
	public	static final String TAG_SGITSECURITYGOAL = "SgitSecurityGoal"; //special SecurityGoal used for SGIT
	public	static final String TAG_AND = "And";
	public	static final String TAG_COMMENT = "Comment";
	public	static final String TAG_OR  = "Or";
	public	static final String TAG_POSITIVEINDICATOR = "PositiveIndicator";
	public	static final String TAG_NEGATIVEINDICATOR = "NegativeIndicator";
	public	static final String TAG_INDICATOR = "Indicator";

	//GENERAL
	public	static final String DOC_REQUIREMENTS = "Requirements";
	public	static final String DOC_DESIGN = "Design";
	public	static final String DOC_SOURCE = "Source";
	public	static final String DOC_MANUAL = "Manual";
	
	//PROPERTIES
	public	static final String XMI_STEP = "step";
	public	static final String XMI_DOCTYPES = "docTypes";
	public	static final String XMI_TITLE = "title";
	public	static final String XMI_REFERSTO = "refersTo";
	public	static final String XMI_LABELS = "labels";

	/**
	 * Attribute name under which a reference to a corresponding specialization tree is stored.
	 */
	public	static final String XMI_REF_SPEC_TREE = "correspondingSpecializationTree";
}
