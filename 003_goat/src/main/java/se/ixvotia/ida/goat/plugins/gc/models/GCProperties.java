/*
 * Holds the GC plugin's shared string constants: a namespace URI and prefix, a tag name for each
 * GC model and node kind, the property keys of document nodes, and attribute names for references,
 * steps and labels.
 */
package se.ixvotia.ida.goat.plugins.gc.models;

public final class GCProperties {

	public static final String NS_URI = "http://www.project.example/models/gc";
	public static final String NS_TAG = "GC";

	public static final String TAG_GC = "GC";
	public static final String TAG_GCINSTANCE = "GCInstance";
	public static final String TAG_POSINSTRUCTION = "GCPositiveInstruction";
	public static final String TAG_NEGINSTRUCTION = "GCNegativeInstruction";
	public static final String TAG_ALTERNATIVE = "GCAlternative";
	public static final String TAG_COMMENT = "GCComment";
	public static final String TAG_NEGFINDING = "GCNegativeFinding";
	public static final String TAG_POSFINDING = "GCPositiveFinding";
	public static final String TAG_STEP = "GCStep";
	public static final String TAG_DOCUMENT = "GCDocument";
	public static final String TAG_EXIT = "GCExit";

	/**
	 * Property keys of a document node; GCInstance copies each of these four from a GC document to
	 * its instance copy.
	 */
	public static final String DOC_REQUIREMENTS = "Requirements";
	public static final String DOC_DESIGN = "Design";
	public static final String DOC_SOURCE = "Source";
	public static final String DOC_MANUAL = "Manual";

	/**
	 * Names for the reference, following-instruction, step and label values kept on GC nodes.
	 */
	public static final String XMI_REFERSTO = "refersTo";
	public static final String XMI_FOLLOWINGINSTRUCTION = "followingInstruction";
	public static final String XMI_STEP = "step";
	public static final String XMI_LABELS = "labels";

}
