package se.ixvotia.ida.goat.plugins.sgit.models;

import java.util.ArrayList;

import org.w3c.dom.Node;

import se.ixvotia.ida.goat.exceptions.XMIImportNotImplemented;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreXMLReader;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;

public class SpecializationTreeXMLReader {
	
	protected static ModelID rootElementIdentifier;
	protected static ModelID connectedIndicatorIdentifier;
	protected static ModelID connectedSGITIdentifier;
	
	/**
	 * This class implements methods needed to read in a DOM representation of a specialization tree
	 * model and create the equivalent elements in the internal data structure. It reads the tree's
	 * root element and its connected SGIT and indicator, creates the tree for the associated core
	 * element and then reads the tree nodes and their connections.
	 */
	public static class SpecializationTreeReader extends CoreXMLReader.SecurityGraphModelReader implements DOMInputRegistry.DOMInputReader {
		
		@Override
		public void processNode(Node parent, XMLReader reader) throws XMIImportNotImplemented {
			String id = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "id", "");
			ModelID modelID = reader.getModelIDFromExtraProperties(id);
			int version = 1;
			if(modelID != null){
				version = modelID.getVersion();
			}else{
				version = Integer.valueOf(reader.getAttributeNS(parent, "http://www.omg.org/XMI", "version", "1"));
			}
			
			String title = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "name", "");
			String rootElement = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "rootElement", "");
			String rootElementVersion = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "rootElementVersion", "");
			String connectedIndicator = null;
			String connectedIndicatorVersion = null;
			String connectedSGIT = null;
			String connectedSGITVersion = null;
			connectedIndicatorIdentifier = null;
			connectedSGITIdentifier = null;
			try
			{
				connectedIndicator = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "connectedIndicator", "");
				connectedIndicatorVersion = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "connectedIndicatorVersion", "");
				connectedIndicatorIdentifier = ModelID.fromString(connectedIndicator, Integer.parseInt(connectedIndicatorVersion));
				connectedSGIT = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "connectedSGIT", "");
				connectedSGITVersion = reader.getAttributeNS(parent, "http://www.omg.org/XMI", "connectedSGITVersion", "");
				connectedSGITIdentifier = ModelID.fromString(connectedSGIT,Integer.parseInt(connectedSGITVersion));
			}catch(Exception e){}//don't do anything
			if(rootElement != null)
			{
				rootElementIdentifier = ModelID.fromString(rootElement,Integer.parseInt(rootElementVersion));
			}

			ModelID coreID = reader.findModelAssociationCore(ModelID.fromString(id, version));
			ModelRole role = reader.findModelAssociationRole(ModelID.fromString(id, version));
			//get associated element
			CoreElement associatedElement = (CoreElement)reader.getElement(coreID);
			//create specialization tree
			SGITSpecTree tree = new SGITSpecTree(ModelID.fromString(id, version), associatedElement,role, title);
			reader.setSecurityGraphModelReader(this);
			//delete the tree's initial root element, the nodes are read from the document
			tree.deleteNode(tree.getRootElement());
			tree.setConnectedSGITID(connectedSGITIdentifier);
			tree.setConnectedIndicatorID(connectedIndicatorIdentifier);
			//get first node
			Node node = parent.getFirstChild();
			//set model
			reader.setSecurityGraphModel(tree);
			//start process of reading the nodes
			reader.processNode(node);
			//add the connections between the nodes
			addNodeConnections(reader);
			//add locks
			addLocks(reader);
		}
		
		@Override
		protected void addNodeConnections(XMLReader reader)
		{
			//add predecessors
			Model model = (Model) reader.getSecurityGraphModel();
			for(GraphModelElement m:predecessorMap.keySet())
			{
				ArrayList<ModelID> list = predecessorMap.get(m);
				for(ModelID id:list)
				{
					GraphModelElement predecessor = (GraphModelElement) model.getElement(id);
					if(predecessor != null && !m.hasPredecessor(predecessor))
						reader.getSecurityGraphModel().addElementEdge(predecessor, m);
				}
			}
		}
	}
	
    public static class IndicatorReader implements DOMInputRegistry.DOMInputReader
    {
    	@Override
    	public void processNode(Node node, XMLReader reader) throws XMIImportNotImplemented
    	{    		
    		if(reader.getSecurityGraphModel() instanceof SGITSpecTree)
    		{
    			SGITSpecTree tree = (SGITSpecTree)reader.getSecurityGraphModel();
        		String id = reader.getAttributeNS(node, "http://www.omg.org/XMI", "id", "");
        		ModelID modelID = reader.getModelIDFromExtraProperties(id);
    			int version = 1;
    			if(modelID != null){
    				version = modelID.getVersion();
    			}else{
    				version = Integer.valueOf(reader.getAttributeNS(node, "http://www.omg.org/XMI", "version", "1"));
    			}
    			
        		STIndicator treeNode = new STIndicator(ModelID.fromString(id, version),tree);
        		//check if the tree's root element is being created, if so set the STIndicator as the root element of the tree
        		if(rootElementIdentifier.equals(treeNode.getIdentifier()))
        			tree.setRootElement(treeNode);
        		
        		reader.setResource(treeNode);   
    		}
    		reader.processNode(node.getFirstChild());
    	}
    }	
	
}
