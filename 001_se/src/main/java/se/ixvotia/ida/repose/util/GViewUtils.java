/*
 * Builds the prefuse pieces the graph views share: a directed graph with its node and edge
 * attribute columns preset, a colour ActionList whose flag-driven ColorActions paint nodes and
 * edges, and a force-directed layout that keeps running. Colour predicates are text expressions
 * made by the EXPR helpers and compiled with ExpressionParser, so they test the column names that
 * initGraph declares. The layout's ForceSimulator is held in a static field, so every layout list
 * made here shares one simulator and its forces. The graph has to be registered under
 * GViewConsts.GRAPH so that the groups the actions name find its items.
 */
package se.ixvotia.ida.repose.util;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import prefuse.action.ActionList;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.data.Graph;
import prefuse.data.expression.parser.ExpressionParser;
import prefuse.util.ColorLib;
import prefuse.util.force.ForceSimulator;
import prefuse.util.force.NBodyForce;
import prefuse.visual.VisualItem;

public class GViewUtils implements Serializable {
	private static final Logger logger = Logger.getLogger(GViewUtils.class.getName());
	
	/**
	 * Set by the first initLayoutActionList call and reused by later ones. It is null until then,
	 * and that is what getfsim returns before any layout is built.
	 */
	static ForceSimulator fsim = null;
	
	public GViewUtils(){

	}
	
	public static Graph initGraph() {
		logger.log(Level.FINE, "Build the graph.");
        // true makes the graph directed, so each edge keeps its source and target order.
        Graph graph = new Graph(true);
        // No default is given for the int id columns, so prefuse's own default applies until a
        // value is set.
        graph.addColumn(GViewConsts.NODE_ID, int.class);
        graph.addColumn(GViewConsts.NODE_ONTOID, int.class);
        graph.addColumn(GViewConsts.NODE_PRETTYNAME, String.class, "");
        graph.addColumn(GViewConsts.NODE_LOCALNAME, String.class, "");
        graph.addColumn(GViewConsts.NODE_FULLNAME, String.class, "");
        graph.addColumn(GViewConsts.NODE_TIP, String.class, "");
        
        // Every flag column starts false, so an item gets a flag colour only after code sets its
        // flag.
        graph.addColumn(GViewConsts.NODE_ISMAINCPT,boolean.class, Boolean.valueOf(false));
        graph.addColumn(GViewConsts.NODE_ISRECOMMENDED,boolean.class, Boolean.valueOf(false));
        graph.addColumn(GViewConsts.NODE_ISSELECTED,boolean.class, Boolean.valueOf(false));
        graph.addColumn(GViewConsts.NODE_ISSEARCHED,boolean.class, Boolean.valueOf(false));
        
        graph.addColumn(GViewConsts.EDGE_ID, int.class);
        // Edges left untyped count as "isa" and get the grey isa colour from initColorActionList.
        graph.addColumn(GViewConsts.EDGE_TYPE, String.class, GViewConsts.EDGE_TYPE_VAL_ISA);
        graph.addColumn(GViewConsts.EDGE_TIP, String.class, "");
        graph.addColumn(GViewConsts.EDGE_ISMAPPING, boolean.class, Boolean.valueOf(false));
        graph.addColumn(GViewConsts.EDGE_ISCANDIDATE,boolean.class, Boolean.valueOf(false));
        graph.addColumn(GViewConsts.EDGE_ISADDED,boolean.class, Boolean.valueOf(false));        
        graph.addColumn(GViewConsts.EDGE_ISMLINK,boolean.class, Boolean.valueOf(false));
        graph.addColumn(GViewConsts.EDGE_ISREMOVED,boolean.class, Boolean.valueOf(false));
        graph.addColumn(GViewConsts.EDGE_ISSELECTED,boolean.class, Boolean.valueOf(false));
        // This is prefuse's standard label field, which label renderers read; it stays empty until
        // set.
        graph.addColumn(VisualItem.LABEL, String.class, "");
		return graph;
	}
	
    /**
     * Actions run in list order, and a ColorAction with a predicate sets the field only on items
     * matching it, so a later action overwrites an earlier one where both match. For example, an
     * edge with both the added and the removed flag ends yellow, because the removed actions are
     * added after the added ones.
     */
    public static ActionList initColorActionList() {
		
    	//The first actions should not rely on other rules. pls. note specific action should be added later and here are some common attributes for all items
    	//Node part
    	ColorAction node_textcolor = new ColorAction(GViewConsts.NODES, VisualItem.TEXTCOLOR,ColorLib.gray(0));
    	// ColorLib.alpha(0) evaluates to the colour int 0, whose alpha is zero, so nodes have no
    	// visible stroke or fill unless a later action sets one.
    	ColorAction node_strokecolor = new ColorAction(GViewConsts.NODES, VisualItem.STROKECOLOR,ColorLib.alpha(0));
        ColorAction node_fillcolor =new ColorAction(GViewConsts.NODES, VisualItem.FILLCOLOR,ColorLib.alpha(0));
        // The same gold, rgb(205, 154, 0), is used again for selected edges.
        ColorAction node_rec_strokecolor = new ColorAction(GViewConsts.NODES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.NODE_ISRECOMMENDED,true)),VisualItem.STROKECOLOR,ColorLib.rgb(205, 154, 0));
        
        
        // Main-concept text is red, but the search action is added later, so a node that is both
        // shows blue text.
        ColorAction node_linkcpt_textcolor = new ColorAction(GViewConsts.NODES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.NODE_ISMAINCPT,true)), VisualItem.TEXTCOLOR, ColorLib.rgb(205, 0, 0));
        ColorAction node_search_textcolor = new ColorAction(GViewConsts.NODES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.NODE_ISSEARCHED,true)), VisualItem.TEXTCOLOR, ColorLib.rgb(7,7, 248));
        ColorAction node_select_fillcolor = new ColorAction(GViewConsts.NODES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.NODE_ISSELECTED,true)), VisualItem.FILLCOLOR, ColorLib.rgb(200, 200, 255));

        //Edge part
        ColorAction edge_isadded_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISADDED,true)), VisualItem.STROKECOLOR, ColorLib.rgb(0, 0, 0));
        ColorAction edge_isadded_fillcolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISADDED,true)), VisualItem.FILLCOLOR, ColorLib.rgb(0, 0, 0));
        // Validated-correct edges share rgb(73, 159, 252) with candidate edges, so the two look
        // the same.
        ColorAction edge_isvalidatedcorrect_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISMLINK,true)), VisualItem.STROKECOLOR, ColorLib.rgb(73, 159,252));
        ColorAction edge_isvalidatedcorrect_fillcolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISMLINK,true)), VisualItem.FILLCOLOR, ColorLib.rgb(73, 159,252));
        
        ColorAction edge_isremoved_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISREMOVED,true)), VisualItem.STROKECOLOR, ColorLib.rgb(255, 255, 38));
        ColorAction edge_isremoved_fillcolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISREMOVED,true)), VisualItem.FILLCOLOR, ColorLib.rgb(255, 255, 38));
        
        // Type colours are added before every status flag, so any flag set on an edge overrides
        // them; a selected partof edge ends gold, not rgb(201, 182, 151).
        ColorAction edge_type_isa_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_TYPE,GViewConsts.EDGE_TYPE_VAL_ISA)), VisualItem.STROKECOLOR,
        		ColorLib.gray(200));
        ColorAction edge_type_isa_fillcolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_TYPE,GViewConsts.EDGE_TYPE_VAL_ISA)), VisualItem.FILLCOLOR,
        		ColorLib.gray(200));
        
        ColorAction edge_type_partof_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_TYPE,GViewConsts.EDGE_TYPE_VAL_PARTOF)), VisualItem.STROKECOLOR,
        		ColorLib.rgb(201, 182, 151));
        ColorAction edge_type_partof_fillcolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_TYPE,GViewConsts.EDGE_TYPE_VAL_PARTOF)), VisualItem.FILLCOLOR, ColorLib.rgb(201, 182, 151));
        
        ColorAction edge_mapping_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISMAPPING,true)), VisualItem.STROKECOLOR, ColorLib.rgb(111, 55, 0));       
        ColorAction edge_mapping_fillcolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISMAPPING,true)), VisualItem.FILLCOLOR, ColorLib.rgb(111, 55, 0));
        
        ColorAction edge_select_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISSELECTED,true)), VisualItem.STROKECOLOR, ColorLib.rgb(205, 154, 0));       
        ColorAction edge_select_fillcolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISSELECTED,true)), VisualItem.FILLCOLOR, ColorLib.rgb(205, 154, 0));

        ColorAction edge_isdeduced_strokecolor = new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISCANDIDATE,true)), VisualItem.STROKECOLOR, ColorLib.rgb(73, 159, 252));
        ColorAction edge_isdeduced_fillcolor =new ColorAction(GViewConsts.EDGES, ExpressionParser.predicate(GViewUtils.EXPR(GViewConsts.EDGE_ISCANDIDATE,true)), VisualItem.FILLCOLOR, ColorLib.rgb(73, 159, 252));
        
        // The no-argument ActionList runs its actions once each time it is run.
        ActionList actionList = new ActionList();
        actionList.add(node_textcolor);
        actionList.add(node_fillcolor);
        actionList.add(node_strokecolor);
        
        actionList.add(node_linkcpt_textcolor);
        actionList.add(node_rec_strokecolor);
        actionList.add(node_search_textcolor);
        actionList.add(node_select_fillcolor);
        

        actionList.add(edge_type_isa_fillcolor);
        actionList.add(edge_type_isa_strokecolor);
        actionList.add(edge_type_partof_strokecolor);
        actionList.add(edge_type_partof_fillcolor);
        actionList.add(edge_isdeduced_strokecolor);
        actionList.add(edge_isdeduced_fillcolor);
        
        actionList.add(edge_isvalidatedcorrect_strokecolor);
        actionList.add(edge_isvalidatedcorrect_fillcolor);
        
        actionList.add(edge_isadded_strokecolor);
        actionList.add(edge_isadded_fillcolor);
        actionList.add(edge_isremoved_strokecolor);
        actionList.add(edge_isremoved_fillcolor);
        
        actionList.add(edge_mapping_fillcolor);
        actionList.add(edge_mapping_strokecolor);
        // Selection is added last, so a selected edge shows gold whatever its other flags are.
        actionList.add(edge_select_strokecolor);
        actionList.add(edge_select_fillcolor);

        return actionList;
	}
    
    public static ActionList initLayoutActionList() {
    	// Activity.INFINITY keeps the list running, so the layout goes on updating positions until
    	// the activity is cancelled.
    	final ActionList layoutActionList = new ActionList(Activity.INFINITY);

        final boolean forcebound = true;

        // Lays out the whole "graph" group. forcebound keeps nodes inside the layout bounds, and
        // the final false keeps it iterating instead of running once.
        final ForceDirectedLayout fdl = new ForceDirectedLayout(GViewConsts.GRAPH, forcebound, false);

        // Only the first call adopts the layout's own simulator; later layouts are given that same
        // one, so a change to its forces affects every layout built here.
        if (fsim == null) {
        	fsim = fdl.getForceSimulator();
        } else {
        	fdl.setForceSimulator(fsim);  //reuse the shared force simulator
        }
        
        // Index 0 is taken to be the n-body force, whose parameters GRAVITATIONAL_CONST indexes,
        // and a negative constant makes nodes repel. The value is set on every call, so the shared
        // simulator ends at -1.2 whichever layout is built.
        fsim.getForces()[0].setParameter(NBodyForce.GRAVITATIONAL_CONST, -1.2f); //set the charges for all nodes
        layoutActionList.add(fdl);
        return layoutActionList;
	}
    
    /**
     * Returns null until initLayoutActionList has run once.
     */
    public static ForceSimulator getfsim() {
    	return fsim;
    }
    
    
    /**
     * Builds an equality test with the value quoted as text; EXPR("edge_type", "isa") gives
     * edge_type = 'isa'.
     */
    public static String EXPR(String left, String right) {
    	return left+" = '" + right + "'";
    }
    
    /**
     * Leaves the boolean unquoted so the parser reads it as a boolean literal;
     * EXPR("node_selected", true) gives node_selected = true.
     */
    public static String EXPR(String left, boolean right) {
    	return left+" = " + right + "";
    }

    /**
     * Uses the same form for ints; EXPR("node_id", 7) gives node_id = 7.
     */
    public static String EXPR(String left, int right) {
    	return left+" = " + right + "";
    }
    
    /**
     * Builds prefuse's ingroup test; INGROUP("graph.nodes") gives ingroup('graph.nodes'), which is
     * true for items in that group.
     */
    public static String INGROUP(String right) {
    	return "ingroup('" + right + "')";
    }

}
