/*
 * Holds the string keys and colours shared by the graph views: prefuse action-list and group
 * names, the column names that GViewUtils.initGraph declares and its colour predicates test,
 * edge-type values, edge labels and token strings. The group names follow prefuse's scheme, in
 * which a graph registered as "graph" exposes its nodes and edges as "graph.nodes" and
 * "graph.edges".
 */
package se.ixvotia.ida.repose.util;

import prefuse.util.ColorLib;

public class GViewConsts {
	public static final String COLOR_ACTIONLIST = "color_actionlist";
	public static final String LAYOUT_ACTIONLIST = "layout_actionlist";
	public static final String GRAPH = "graph";
    /**
     * Every node ColorAction in GViewUtils.initColorActionList targets this group, so it must stay
     * the GRAPH name plus ".nodes" or those actions match no items.
     */
    public static final String NODES = "graph.nodes";
    public static final String EDGES = "graph.edges";
    public static final String EDGE_DECORATORS = "edgeDeco";
    public static final String NODE_DECORATORS = "nodeDeco";
	
    /**
     * Six translucent fill colours: the first two have alpha 115 out of 255 and the other four
     * have alpha 155.
     */
    public static final int[] ONTO_PALETTE = {
    	ColorLib.rgba(255,200,150,115),
		ColorLib.rgba(255,150,200,115),
		ColorLib.rgba(200,150,255,155),
    	
		ColorLib.rgba(150,200,150,155),
		ColorLib.rgba(150,200,255,155),
		ColorLib.rgba(200,150,200,155),
	};
	
	//Node attributes
	public static final String NODE_ID = "node_id";
	public static final String NODE_ONTOID = "node_ontoid";
	public static final String NODE_PRETTYNAME = "node_prettyname";
	public static final String NODE_LOCALNAME = "node_localname";
	public static final String NODE_FULLNAME = "node_fullname";
	public static final String NODE_ISMAINCPT = "node_maincpt";
	public static final String NODE_ISRECOMMENDED = "node_recommended";
	public static final String NODE_ISSELECTED = "node_selected";
	public static final String NODE_ISSEARCHED = "node_searched";
	public static final String NODE_TIP = "node_tip";
	
	//Edge attributes
	public static final String EDGE_ID = "edge_id";
	/**
	 * Holds one of the EDGE_TYPE_VAL_* strings, and initGraph defaults it to EDGE_TYPE_VAL_ISA.
	 */
	public static final String EDGE_TYPE = "edge_type";
	
	/**
	 * The column is stored as "edge_isvalidated_correct". initGraph and the validated-correct
	 * colour actions both refer to this constant, so they stay in step.
	 */
	public static final String EDGE_ISMLINK = "edge_isvalidated_correct";
	public static final String EDGE_ISWLINK = "edge_isvalidated_wrong";
	public static final String EDGE_ISMAPPING = "edge_ismapping";
	public static final String EDGE_ISCANDIDATE = "edge_isCandidate";
	
	public static final String EDGE_ISADDED = "edge_isadded";
	public static final String EDGE_ISREMOVED = "edge_isremoved";
	public static final String EDGE_ISSELECTED = "edge_selected";
	public static final String EDGE_ISRECOMMENDED = "edge_recommended";
	public static final String EDGE_TIP = "edge_tip";
	
	//Attribute Values
    
    static public final String EDGE_TYPE_VAL_ISA = "isa";
    static public final String EDGE_TYPE_VAL_PARTOF = "partof";
	
	//Labels
	public static final String EDGE_LABEL_VAL_WRONG = "W";
	public static final String EDGE_LABEL_VAL_CORRECT = "M";
	public static final String EDGE_LABEL_VAL_UNSURE = "?";
	public static final String EDGE_LABEL_VAL_REC_WRONG = "W?";
	public static final String EDGE_LABEL_VAL_REC_CORRECT = "M?";
	public static final int EDGE_TEXT_COLOR = ColorLib.rgb(240, 0, 240);

    
	//Tokens
	public static final String TOKEN_TARGET = "target";
	public static final String TOKEN_SOURCE = "source";
	public static final String TOKEN_HOVER = "_hover";

}
