/*
 * A graph node that stands for a security goal inside an SGIT graph. It keeps the referred goal's
 * ID under "refersTo" and a table of relationship labels, keyed by successor ID, under "labels",
 * both in the property store it inherits from Node. The constructor sets these properties, gives
 * the jgraph view a fixed-size, non-editable rounded rectangle look, and then registers the node
 * with the given graph. As an Observer it passes EditMessage updates on to its own observers, each
 * preceded by a ResizeMessage, and setTitle sends the same ResizeMessage so views can re-measure
 * the node.
 */
package se.ixvotia.ida.goat.plugins.sgit.models;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.border.LineBorder;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.RectangleView;
import se.ixvotia.ida.goat.exceptions.UnknownPropertyException;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;

public class SGITSecurityGoal extends Node implements Observer {
    private static final long serialVersionUID = -9126041608673136197L;

    public SGITSecurityGoal(SGIT graph,ModelID refferingSecurityGoal) {
    	this(null,graph,refferingSecurityGoal);
    }
    
    public SGITSecurityGoal(ModelID id,SGIT graph,ModelID refferingSecurityGoal) {
	super(id,graph);

	//setting the referred security goal
	setProperty("refersTo",refferingSecurityGoal);
	
	//creating the labels properties
	setProperty("labels", new Hashtable());
	
	removeProperty("goat.autosize");
	
	// View graphical properties
	CellViewFactory.setViewClass(attributes, RectangleView.class); 
	// If the bounds property is missing, getGOATBounds throws and the exception is swallowed, so
	// the view gets no explicit bounds and construction still completes.
	try {
	    GraphConstants.setBounds(attributes, getGOATBounds());
	} catch (UnknownPropertyException e) {}
	GraphConstants.setResize(attributes, false);
	GraphConstants.setInset(attributes, 5);
	GraphConstants.setFont(attributes, new Font("Tahoma",Font.PLAIN,10));
	GraphConstants.setEditable(attributes, false);
	GraphConstants.setForeground(attributes, Color.black);
	GraphConstants.setBackground(attributes, new Color(218,218,255,255));

	GraphConstants.setOpaque(attributes, true);
	GraphConstants.setBorderColor(attributes, Color.black);
	GraphConstants.setBorder(attributes, new LineBorder(Color.black,1,true));
	// The node is handed to the graph only after its properties and view attributes are in place,
	// so the graph never holds a half-configured node.
	graph.addNode(this);
    }
    
    
    /**
     * Checks if this node can have a predecessor
     * @param element the node that shall be predecessor
     * @return always true
     */
    @Override
    public boolean canHavePredecessor(GraphModelElement element) { 
    	return true;
    }
    
    /**
     * Checks if this node can have a successor
     * @param element the node that shall be successor
     * @return always true
     */
    @Override
    public boolean canHaveSuccessor(GraphModelElement element) {
    	return true;
    }
  
    public Resource getResource() {
		return null;
	}
    
    @Override
	public void setTitle(String title){
		super.setTitle(title);
		// A title change alters the node's text, so observers are told to recompute its size.
		this.notifyObservers(new ResizeMessage(this));
	}
    
    @Override
    public void update(Observable o, Object arg) {
		// Only EditMessage updates are forwarded, and other messages are dropped. The
		// ResizeMessage is sent before the original message.
		if (arg instanceof EditMessage){
			this.notifyObservers(new ResizeMessage(this));	
			this.notifyObservers(arg);
		}
	}
    
    
    /**
     * Removing an ID that has no label does nothing.
     */
    public void removeRelationship(ModelID successorID){
        ((Hashtable)getProperty("labels")).remove(successorID);
    }

    /**
     * Checks if this node already has the specified relationship
     * @param rel the relationship label that shall be checked
     * @return true if this node has the specified relation, otherwise false
     */
    public boolean hasRelationship(String rel) {
    	// This matches on the label value, so it is true if any successor carries that label.
    	return ((Hashtable) this.getProperty("labels")).containsValue(rel);
    }
    
    public void addRelationship(GraphModelElement successor,String label) {
	// Only the first label given for a successor is kept, and later calls for the same successor
	// ID are ignored. A successor that is not a Node fails the cast, and a null label makes
	// Hashtable.put throw.
	if (!((Hashtable) getProperty("labels")).containsKey(((Node) successor).getIdentifier())){
	    ((Hashtable) this.getProperty("labels")).put(((Node) successor).getIdentifier(), label);
	}
    }
    public Hashtable<ModelID, String> getRelationships() {
	// This is an unchecked cast that assumes "labels" holds ModelID keys and String values.
	return ((Hashtable<ModelID, String>) getProperty("labels"));
    }
    
    public void setRelationships(Hashtable<ModelID, String> relationships) {
	// This replaces the whole label table rather than merging into it.
	this.setProperty("labels", relationships);

    }
    public String getRelationShip(ModelID id){
	return (String) ((Hashtable) this.getProperty("labels")).get(id);
    }
    
 
    public void setRefferingSecurityGoal(SecurityGoal goal){
    	// Only the goal's identifier is stored, not the goal object itself.
    	setProperty("refersTo",goal.getIdentifier());
    }
    
    public ModelID getRefferingSecurityGoal(){
    	return (ModelID) this.getProperty("refersTo");
    }

	public SecurityGraphModel getOwner() {
		return owner;
	}

	public String getResourceType() {
		return null;
	}
}
