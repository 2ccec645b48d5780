/*
 * Holds the VID XML namespace, the element tag for each node type, and the property keys used in
 * export.
 */
package se.ixvotia.ida.goat.plugins.vid.models;

public final class VIDProperties {

	public static final String NS_TAG = "VID"; 
	public static final String NS_URI = "http://www.shields-project.eu/SHIELDS/models/vid";

	public static final String TAG_VID = "VID";
	public static final String TAG_BEGINNODE = "BeginNode";
	public static final String TAG_ALTERNATIVE = "AlternativeNode";
	public static final String TAG_COMMENT = "CommentNode";
	public static final String TAG_DOCUMENTATION = "DocumentationNode";
	public static final String TAG_FINISHED = "FinishedNode";
	public static final String TAG_INSTRUCTION = "InstructionNode";
	public static final String TAG_LOOP = "LoopNode";
	public static final String TAG_PROCEDURALCALL = "ProceduralCallNode";
	public static final String TAG_VULNERABILITY = "VulnerabilityNode";	
	
	public static final String XMI_LABELS = "labels";
	/**
	 * These two values also serve as titles for a Loop's body edge and end edge in VID.
	 */
	public static final String XMI_LOOP = "loop";
	public static final String XMI_END = "end";
	public static final String XMI_CONNECTEDVID = "connectedVID";
}
