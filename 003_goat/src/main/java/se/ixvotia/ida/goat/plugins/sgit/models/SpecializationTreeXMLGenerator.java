package se.ixvotia.ida.goat.plugins.sgit.models;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.exceptions.XMIExportNotImplemented;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

public class SpecializationTreeXMLGenerator {
	
	/* Namespace identifier. */
	public static final String NS_URI = "http://www.shields-project.eu/SHIELDS/models/sgitspectree";
	public static final String NS_TAG = "sgitspectree";

	/* Element tag. */
	public static final String TAG_TREE = "sgitspectree";
	
	/* Element tag. */
	public static final String TAG_INDICATOR = "Indicator";
	
	/**
	 * This class implements methods to create the DOM representation for a whole specialization
	 * tree. It writes the tree's name, its root element and, if present, the connected SGIT and
	 * indicator as attributes; the tree nodes are handled by the generator for each type of
	 * specialization tree node element.
	 */
	public static class SpecializationTreeGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator
	{
		@Override
		public Element output(Resource r, Element node, XMLBuilder builder) throws XMIExportNotImplemented
		{	
			SGITSpecTree model = (SGITSpecTree)r;
			
			STIndicator root = model.getRootElement();
			ModelID rootElement = root.getIdentifier();
			
			node = builder.createTopLevelElementNS(NS_URI, NS_TAG, TAG_TREE, r);															
			builder.setAttributeNS(node, "http://www.omg.org/XMI","xmi","name",r.getTitle());
			builder.setAttributeNS(node, "http://www.omg.org/XMI","xmi","rootElement",rootElement.toString());
			builder.setAttributeNS(node, "http://www.omg.org/XMI","xmi","rootElementVersion",rootElement.getVersion() + "");
			if(model.getConnectedIndicator() != null && model.getConnectedSGITID() != null)
			{
				ModelID indicator = model.getConnectedIndicator().getIdentifier();
				ModelID sgit = model.getConnectedSGITID();
				builder.setAttributeNS(node, "http://www.omg.org/XMI","xmi","connectedSGIT",sgit.toString());
				builder.setAttributeNS(node, "http://www.omg.org/XMI","xmi","connectedSGITVersion",sgit.getVersion() + "");
				builder.setAttributeNS(node, "http://www.omg.org/XMI","xmi","connectedIndicator",indicator.toString());
				builder.setAttributeNS(node, "http://www.omg.org/XMI","xmi","connectedIndicatorVersion",indicator.getVersion() + "");
			}
			
			return node;		
		}
		
	}
	
	/**
	 * This class implements a method to create a DOM representation for an indicator,
	 * i.e. a specialization tree node element together with its predecessors.
	 */
	public static class SpecializationTreeNodeGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator
	{
		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder)throws XMIExportNotImplemented
		{			
			parent = builder.createTopLevelElementNS(NS_URI, NS_TAG, TAG_INDICATOR, r);														
			parent.appendChild(createPredecessors((GraphModelElement)r, builder));
			return parent;		
		}		
	}
}
