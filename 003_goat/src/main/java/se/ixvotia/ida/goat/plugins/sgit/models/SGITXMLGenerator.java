/*
 * Two DOM export generators for SGIT models. One writes the top-level SGIT element with the model
 * title as the xmi name. The other writes one element per SGIT node, picking the tag from the
 * node's type and appending the node's predecessors. And and Or nodes are resized to 30 by 30
 * before export. A resource of any other type produces no element, and the given parent is
 * returned unchanged.
 */
package se.ixvotia.ida.goat.plugins.sgit.models;

import java.awt.geom.Rectangle2D;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.exceptions.XMIExportNotImplemented;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

public class SGITXMLGenerator {

	public static class SGITGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		public Element output(Resource r, Element node,XMLBuilder builder) throws XMIExportNotImplemented {
			// The incoming node argument is not used; the newly created element replaces it and is
			// returned.
			node = builder.createTopLevelElementNS("http://www.shields-project.eu/SHIELDS/models/sgit","SGIT", "SGIT", r);
			builder.setAttributeNS(node, "http://www.omg.org/XMI", "xmi", "name", r.getTitle());
			return node;
		}
	}
	
	public static class SGITNodeGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		public Element output(Resource r, Element parent, XMLBuilder builder) throws XMIExportNotImplemented {
			String tag = null;
			// Special SGIT elements
			if (r instanceof SGITSecurityGoal) tag = "SgitSecurityGoal";
			// SGIT Indicators
			else if (r instanceof PositiveIndicator) tag = "PositiveIndicator";
			else if (r instanceof NegativeIndicator) tag = "NegativeIndicator";
			else if (r instanceof Indicator) tag = "Indicator";
			else if (r instanceof And) {
				tag = "And";
				And and = (And)r;
				// enforce a fixed size before export
				Rectangle2D.Double bounds = and.getGOATBounds();
				bounds.height=30.0;
			    bounds.width=30.0;
			    and.setGOATBounds(bounds);
			} else if (r instanceof Or) {
				tag = "Or";
				Or or = (Or)r;
				// enforce a fixed size before export
				Rectangle2D.Double bounds = or.getGOATBounds();
				bounds.height=30.0;
			    bounds.width=30.0;
			    or.setGOATBounds(bounds);
			} 

			// Predecessors are written only when a tag was chosen, inside the new element.
			if (tag != null){
				parent = builder.createTopLevelElementNS("http://www.shields-project.eu/SHIELDS/models/sgit","SGIT", tag, r);
				// Predecessors
				parent.appendChild(createPredecessors((GraphModelElement)r,builder));
			}
			return parent;
		}		
	}
	
}
