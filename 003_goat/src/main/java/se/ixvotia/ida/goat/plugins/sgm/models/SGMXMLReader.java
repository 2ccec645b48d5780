/*
 * Turns XMI DOM elements for security graph models (SGMs), port definition models and their parts
 * into model objects, with one static nested reader class per element kind, each implementing the
 * DOMInputReader callback processNode. SGMReader builds the SGM, makes it the xmlreader's current
 * security graph model and then walks its children, whose readers cast getSecurityGraphModel to
 * SGM and attach vertices, ports and edges to it. Versions are resolved in a common order: a
 * ModelID from the xmlreader's extra properties wins, several readers then try the repository's
 * latest version, then the XMI version attribute, and otherwise 1. Ports built by the subgoal,
 * input and output readers go into SGMReader's static internalPorts map, which the information
 * edge reader reads back. The SGM, ports model and edge readers pass the node to processLater and
 * build nothing when an element they reference cannot be found yet.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import se.ixvotia.ida.goat.exceptions.XMIImportNotImplemented;
import se.ixvotia.ida.goat.main.Debugging;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreXMLReader;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;

/**
 * Only a container for the static nested reader classes; the outer class has no fields or methods
 * of its own.
 */
public class SGMXMLReader {
	
	/**
	 * Reader for SGM instances.
	 */
	public static class SGMReader extends CoreXMLReader.SecurityGraphModelReader implements DOMInputRegistry.DOMInputReader {
		
		// TODO: maybe cleanup in destructor?
		private static HashMap<ModelID, InformationPort> internalPorts = new HashMap<ModelID, InformationPort>();

		/**
		 * Builds one SGM from its XMI element. The version comes from the extra-properties ModelID
		 * when there is one, else from the XMI version attribute parsed with Integer.valueOf, so a
		 * non-numeric value throws NumberFormatException. If the SGM is associated with a core
		 * element that xmlreader cannot return yet, the node goes to processLater before
		 * internalPorts or the connection maps are cleared, so a deferred call leaves that shared
		 * state as it was.
		 */
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			String id = xmlreader.getAttributeNS(node, "http://www.omg.org/XMI", "id", "");
			
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			// The initial 1 is always replaced, because both branches below assign version.
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else
				version = Integer.valueOf(xmlreader.getAttributeNS(node, "http://www.omg.org/XMI", "version", "1"));
			
			String title = xmlreader.getAttributeNS(node, "http://www.omg.org/XMI", "name", "");
	
			// sgmID pairs the XMI id with the resolved version and is the key for both association
			// lookups below, the core element id and the model role.
			ModelID sgmID = ModelID.fromString(id, version);
			ModelID cmID = xmlreader.findModelAssociationCore(sgmID);
			ModelRole role = xmlreader.findModelAssociationRole(sgmID);
			CoreElement associatedElement = null;
			// With no core association cmID is null, and the SGM is built with a null associated
			// element instead of being deferred. Example: an association exists but its core
			// element is not loaded yet, so getElement returns null and this call ends at the
			// return below.
			if (cmID != null) {
				associatedElement = (CoreElement) xmlreader.getElement(cmID);
				if (associatedElement == null) {
					Debugging.debug("processing " + id + "/" + version + " later because associated element not found");
					xmlreader.processLater(node);
					return;
				}
			}
			
			// Important to clear! Otherwise on reimport the old (ghost) ports
			// ends up as internal reference of the model.
			internalPorts.clear();
			
			// Clear all connection related lists and maps
			clearConnectionMaps();
	
			// Get model
			SGM sgm = new SGM(sgmID, associatedElement, role, title, false);
			// The reader and the new SGM are handed to xmlreader before the child walk, because
			// the nested readers in this file obtain the model through getSecurityGraphModel and
			// cast it to SGM.
			xmlreader.setSecurityGraphModelReader(this);
	
			Node firstNode = node.getFirstChild();
			xmlreader.setSecurityGraphModel(sgm);
			xmlreader.processNode(firstNode);
	
			// Runs only after the child walk has returned, so the nested readers have already been
			// called for this node's children when the inherited connection and lock steps run.
			addNodeConnections(xmlreader);
			addLocks(xmlreader);
	
		}
		
		/* Statical internal reference */
		
		public static void addInternalPort(InformationPort ip) {
			// Stores a port under its full ModelID, id plus version; a later port with an equal
			// identifier replaces the earlier one. The map is static, so it is shared by every
			// SGMReader and by the subgoal, input and output readers that call this method, and
			// its entries last until the next SGM's processNode clears it.
			Debugging.debug("Adding internal port: " + ip.getIdentifier().toString());
			internalPorts.put(ip.getIdentifier(), ip);
		}
		
		/**
		 * Looks a port up by exact identifier first. On a miss it scans every stored port for one
		 * with the same bare id, ignoring the version: a request for id X version 1 finds a port
		 * stored as X version 2. If several stored ports share that id, which one is returned
		 * depends on HashMap iteration order. Returns null when no id matches, which the
		 * information edge reader treats as a reason to defer.
		 */
		public static InformationPort getPort(ModelID id) {
			InformationPort port = internalPorts.get(id);
			if (port == null) {
				for (InformationPort p: internalPorts.values()) {
					if (p.getIdentifier().getId().equals(id.getId()))
						return p;
				}
			}
			return port;
		}
	}

	
	/**
	 * Reader for the port definition model. A port definition model is represented by a PortsModel.
	 */
	public static class PortsModelReader implements DOMInputRegistry.DOMInputReader {

		/**
		 * Builds a PortsModel from its XMI element. The id and name attributes are read with
		 * getNamedItemNS and getNodeValue with no presence check, so both must exist; the version
		 * falls back from the extra-properties ModelID to the XMI version attribute to 1. Like
		 * SGMReader it defers the whole node while its associated core element cannot be fetched,
		 * but it neither makes the model xmlreader's current model nor touches internalPorts.
		 */
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			
			NamedNodeMap nodeMap = node.getAttributes();
	
			String id = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
			
			String name = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "name").getNodeValue();
	
			// The ModelID built here for the association lookup and the one passed to the
			// PortsModel constructor come from the same id and version, so both describe the same
			// model.
			ModelID cmID = xmlreader.findModelAssociationCore(ModelID.fromString(id, version));
			CoreElement associatedElement = null;
			if (cmID != null) {
				associatedElement = (CoreElement) xmlreader.getElement(cmID);
				if (associatedElement == null) {
					Debugging.debug("processing " + id + "/" + version + " later");
					xmlreader.processLater(node);
					return;
				}
			}
	
			// Get model
			PortsModel pm = new PortsModel(ModelID.fromString(id, version), associatedElement, name);
			// Children are processed before the model is marked ready, and a deferred node returns
			// earlier, so setReady(true) is reached only after a completed child walk.
			xmlreader.processNode(node.getFirstChild());
	
			pm.setReady(true);
	
		}

	}
	
	/**
	 * Reader for SGM port definitions in SGMs. A port is represented by InformationPort.
	 */
	public static class SGMInputPortReader implements DOMInputRegistry.DOMInputReader {

		/**
		 * Builds an InputPort owned by an existing model. The port's version and its owner's
		 * version each resolve from the extra-properties ModelID, then the matching XMI attribute,
		 * version or ownerversion, then 1. An owner attribute holding the literal text "null"
		 * means no owner: nothing is built and the children are not walked. The owner is fetched
		 * from the current Repository, not from xmlreader.
		 */
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			String id = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
			
			String ownerId = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "owner").getNodeValue();
			ModelID ownerModelID = xmlreader.getModelIDFromExtraProperties(ownerId);
			int ownerVersion = 1;
			if (ownerModelID != null)
				ownerVersion = ownerModelID.getVersion();
			else {
				Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "ownerversion");
				if (ver != null)
					ownerVersion = Integer.parseInt(ver.getNodeValue());
			}
			// This compares against the four-character string "null", not a Java null; the owner
			// attribute itself must be present, because getNodeValue is called on it unchecked.
			if (!ownerId.equals("null")) {
				Model owner = ((Model) Repository.current().get(ModelID.fromString(ownerId, ownerVersion)));
				InputPort port = new InputPort(owner, ModelID.fromString(
						id, version), node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "name").getNodeValue());
				// Only ports owned by an SGM are linked to a port definition; for any other owner
				// the basedon attributes are never read, so they may be absent.
				if (owner instanceof SGM) {
					String basedOnId = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "basedon")
							.getNodeValue();
					ModelID mID = xmlreader.getModelIDFromExtraProperties(basedOnId);
					int basedOnVersion = 1;
					if (mID != null)
						basedOnVersion = mID.getVersion();
					else {
						Node basedOnVer = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "basedonversion");
						if (basedOnVer != null)
							basedOnVersion = Integer.parseInt(basedOnVer.getNodeValue());
					}
					
					ModelID baseID = ModelID.fromString(basedOnId, basedOnVersion);
					// When basedon is "null", setBasedOn is not called here. Otherwise the owner's
					// core element is looked up and the PortsModels attached to its identifier are
					// fetched; if the owner has no core element, null is passed as that
					// identifier. With no PortsModel, basedOn is set to null explicitly.
					if (!basedOnId.equals("null")) {
						CoreElement core = Repository.current().getCoreElementFor(owner.getIdentifier());
						ArrayList<PortsModel> portsModels = Repository.current().getModelsFor(core==null?null:core.getIdentifier(), PortsModel.class);
						if (portsModels.isEmpty()) {
							port.setBasedOn(null);
						} else {
							// Only the first PortsModel in the list is consulted; getPort on it
							// turns baseID into the port definition, and any further PortsModels
							// for the same core element are ignored.
							InformationPort basedOn = (portsModels.get(0)).getPort(baseID);
							port.setBasedOn(basedOn);
						}
					}
				}
				
				// The port is made xmlreader's current resource before its children are walked,
				// the same order the vertex and edge readers below use.
				xmlreader.setResource(port);
				xmlreader.processNode(node.getFirstChild());
			}
		}

	}
	
	/**
	 * Reader for SGM port definitions in SGMs. A port is represented by InformationPort.
	 */
	public static class SGMOutputPortReader implements DOMInputRegistry.DOMInputReader {

		/**
		 * Mirrors the input port reader step for step and differs only in building an OutputPort.
		 * The same rules hold: a literal "null" owner skips the element and its children, the
		 * owner comes from the current Repository, and only SGM-owned ports look up a based-on
		 * definition through the first PortsModel of the owner's core element. A change to the
		 * version or basedon handling of one of these two readers usually needs the same change in
		 * the other.
		 */
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			String id = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
			
			String ownerId = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "owner").getNodeValue();
			ModelID ownerModelID = xmlreader.getModelIDFromExtraProperties(ownerId);
			int ownerVersion = 1;
			if (ownerModelID != null)
				ownerVersion = ownerModelID.getVersion();
			else {
				Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "ownerversion");
				if (ver != null)
					ownerVersion = Integer.parseInt(ver.getNodeValue());
			}
			// Example: owner="null" skips the whole block, so no OutputPort exists and the port's
			// children are not processed.
			if (!ownerId.equals("null")) {
				Model owner = ((Model) Repository.current().get(ModelID.fromString(ownerId, ownerVersion)));
				OutputPort port = new OutputPort(owner, ModelID.fromString(
						id, version), node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "name").getNodeValue());
				if (owner instanceof SGM) {
					String basedOnId = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "basedon")
							.getNodeValue();
					ModelID mID = xmlreader.getModelIDFromExtraProperties(basedOnId);
					int basedOnVersion = 1;
					if (mID != null)
						basedOnVersion = mID.getVersion();
					else {
						Node basedOnVer = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "basedonversion");
						if (basedOnVer != null)
							basedOnVersion = Integer.parseInt(basedOnVer.getNodeValue());
					}
					
					ModelID baseID = ModelID.fromString(basedOnId, basedOnVersion);
					// A "null" basedon leaves the port without a setBasedOn call; any other value
					// goes through the core element and PortsModel lookup below.
					if (!basedOnId.equals("null")) {
						CoreElement core = Repository.current().getCoreElementFor(owner.getIdentifier());
						ArrayList<PortsModel> portsModels = Repository.current().getModelsFor(core==null?null:core.getIdentifier(), PortsModel.class);
						if (portsModels.isEmpty()) {
							port.setBasedOn(null);
						} else {
							InformationPort basedOn = (portsModels.get(0)).getPort(baseID);
							port.setBasedOn(basedOn);
						}
					}
				}
				
				xmlreader.setResource(port);
				xmlreader.processNode(node.getFirstChild());
			}
		}

	}
	
	/**
	 * Reader for SGM annotations in SGMs. Annotations are represented by Note instances.
	 */
	public static class SGMNoteNodeReader implements DOMInputRegistry.DOMInputReader {
		// TODO: should this be here? Messy!
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel(); // XXX: assume current is sgm
			String id = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
			// A Note depends only on the current SGM, so unlike the edge readers this reader never
			// defers; its version resolves from extra properties, then the version attribute, then
			// 1.
			Note note = new Note(ModelID.fromString(id, version), sgm);
	        
			xmlreader.setResource(note);
			xmlreader.processNode(node.getFirstChild());
		}
	}
	
	/**
	 * Reader for SGM root node in SGMs. A root element is a special kind of annotation
	 * and is thus represented by Root instances.
	 */
	public static class SGMRootNodeReader implements DOMInputRegistry.DOMInputReader {
		// TODO: should this be here? Messy!
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			// Builds the Root annotation of the current SGM, with its version resolved from extra
			// properties, then the version attribute, then 1.
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel(); // XXX: assume current is sgm
			String id = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
			// XXX: what if root cause has been customized?
			sgm.deleteNode(sgm.getRoot());
			Root root = new Root(ModelID.fromString(id, version), sgm);
	        
			xmlreader.setResource(root);
			xmlreader.processNode(node.getFirstChild());
		}
	}
	
	/**
	 * Reader for a vertex element in an SGM. A vertex is represented by Subgoal instances.
	 * For full support, the reader also needs the port definition model, if present.
	 */
	public static class SGMSubgoalReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			// Builds a Subgoal vertex together with its ports. Both the subgoal's version and its
			// link's version resolve in four steps: extra-properties ModelID, then
			// Repository.getLatestVersionByID when that is neither null nor 0, then the XMI
			// attribute, then 1. The port children are collected before the Subgoal is
			// constructed, because its constructor takes the two port maps.
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel();

			NamedNodeMap nodeMap = node.getAttributes();
	
			String id = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			// Example: with no extra property, a repository version of 3 wins over a version
			// attribute of 1, giving 3. If the repository returns null or 0, the attribute is
			// used, and without an attribute the result is 1.
			Integer latestVersionByUUID = Repository.current().getLatestVersionByID(id);
			
			int version = 1;
			if (modelID != null) {
				version = modelID.getVersion();
			} else if (latestVersionByUUID != null && latestVersionByUUID != 0) {
				version = latestVersionByUUID;
			} else {
				Node ver = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
	
			String link = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "link").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID linkModelID = xmlreader.getModelIDFromExtraProperties(link);
			Integer latestVersionByID = Repository.current().getLatestVersionByID(link);
			
			int linkVersion = 1;
			if (linkModelID != null) {
				linkVersion = linkModelID.getVersion();
			} else if (latestVersionByID != null && latestVersionByID != 0) {
				linkVersion = latestVersionByID;
			} else {
				Node linkVer = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "linkversion");
				if (linkVer != null)
					linkVersion = Integer.parseInt(linkVer.getNodeValue());
			}
			

			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// value, such as "yes" or "1", yields false; the contributing attribute itself must be
			// present.
			boolean contributing = Boolean.parseBoolean(nodeMap.getNamedItemNS("http://www.omg.org/XMI",
					"contributing").getNodeValue());
			
			Node child = node.getFirstChild();
			
			
			// Store ports here
			HashMap<ModelID, OutputPort> outputPorts = new HashMap<ModelID, OutputPort>();
			HashMap<ModelID, InputPort> inputPorts = new HashMap<ModelID, InputPort>();
			// Only direct children whose node name is exactly SGM:OutputPort or SGM:InputPort,
			// prefix included, become ports; other children such as text nodes are skipped, and
			// grandchildren are not visited.
			while (child != null) {
				if (child.getNodeName().equals("SGM:OutputPort") || child.getNodeName().equals("SGM:InputPort")) {
					String uuidId = child.getAttributes()
							.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
					Node childVer = child.getAttributes()
							.getNamedItemNS("http://www.omg.org/XMI", "version");
					// Child port versions come only from the XMI version attribute or 1; extra
					// properties and repository versions are not consulted here.
					int childVersion = 1;
					if (childVer != null)
						childVersion = Integer.parseInt(childVer.getNodeValue());
					
					InformationPort port;
					if (child.getNodeName().equals("SGM:OutputPort")) {
						port = new OutputPort(
								ModelID.fromString(uuidId, childVersion),
								child.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "name").getNodeValue());
						// Both maps are keyed by the full identifier, so two port children with
						// the same id and version leave only the later port in the map.
						outputPorts.put(port.getIdentifier(), (OutputPort)port);
					} else {
						port = new InputPort(
								ModelID.fromString(uuidId, childVersion),
								child.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "name").getNodeValue());
						inputPorts.put(port.getIdentifier(), (InputPort)port);
					}
					
					String basedOnId = child.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "basedon")
							.getNodeValue();
					ModelID mID = xmlreader.getModelIDFromExtraProperties(basedOnId);
					int basedOnVersion = 1;
					if (mID != null)
						basedOnVersion = mID.getVersion();
					else {
						Node basedOnVer = child.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "basedonversion");
						if (basedOnVer != null)
							basedOnVersion = Integer.parseInt(basedOnVer.getNodeValue());
					}
					
					ModelID baseID = ModelID.fromString(basedOnId, basedOnVersion);
					// For a subgoal the definition lookup goes through the subgoal's link element
					// from xmlreader rather than through an owner's core element: the PortsModels
					// of that element are fetched and the first one's getPort(baseID) supplies
					// basedOn. If the link element is not loaded, core is null and null is passed
					// as the identifier.
					if (!basedOnId.equals("null")) {
						Resource core = xmlreader.getElement(ModelID.fromString(link, linkVersion));
						ArrayList<PortsModel> portsModels = Repository.current().getModelsFor(core==null?null:core.getIdentifier(), PortsModel.class);
						if (portsModels.isEmpty()) {
							port.setBasedOn(null);
						} else {
							InformationPort basedOn = (portsModels.get(0)).getPort(baseID);
							port.setBasedOn(basedOn);
						}
					}
					
					// Every port child, with or without a definition, is registered in the static
					// map, which is how information edges of this SGM find these ports by
					// identifier later.
					SGMReader.addInternalPort(port);
				}
				child = child.getNextSibling();
			}
			
			// The link element is fetched again with the same id and version; a null result is
			// passed on as is, and the subgoal is not deferred. Both port maps are passed even
			// when empty.
			Subgoal subgoal = new Subgoal((CoreElement) xmlreader.getElement(ModelID.fromString(link,
					linkVersion)), ModelID.fromString(id, version), sgm, contributing, inputPorts, outputPorts);
			xmlreader.setResource(subgoal);
			xmlreader.processNode(node.getFirstChild());
		}
	}

	/**
	 * Reader for an annotation edge element in an SGM. An annotation edge is represented by
	 * AnnotationEdge instances.
	 */
	public static class SGMAnnotationEdgeReader implements DOMInputRegistry.DOMInputReader {
		
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {

			// Connects an annotation to another vertex of the current SGM. The edge version
			// resolves from extra properties, then the version attribute, then 1; the source and
			// target versions add the repository's latest version as a second step. Both ends are
			// looked up in the SGM, not in the repository, and if either is missing the node goes
			// to processLater and no edge is built on this call.
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel();

			NamedNodeMap nodeMap = node.getAttributes();
	
			String id = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
	
			String sourceUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "source").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID sModelID = xmlreader.getModelIDFromExtraProperties(sourceUUID);
			Integer latestSourceVersionByUUID = Repository.current().getLatestVersionByID(sourceUUID);
			int sourceVersion = 1;
			if (sModelID != null) {
				sourceVersion = sModelID.getVersion();
			} else if (latestSourceVersionByUUID != null && latestSourceVersionByUUID != 0) {
				sourceVersion = latestSourceVersionByUUID;
			} else {		
				Node sourceVer = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "sourceversion");
				if (sourceVer != null)
					sourceVersion = Integer.parseInt(sourceVer.getNodeValue());
			}
			ModelID sourceID = ModelID.fromString(sourceUUID, sourceVersion);
	
			String targetUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "target").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID tModelID = xmlreader.getModelIDFromExtraProperties(targetUUID);
			Integer latestTargetVersionByUUID = Repository.current().getLatestVersionByID(targetUUID);
			int targetVersion = 1;
			if (tModelID != null)
				targetVersion = tModelID.getVersion();
			else if (latestTargetVersionByUUID != null && latestTargetVersionByUUID != 0)
				targetVersion = latestTargetVersionByUUID;
			else {
				// Unlike the source branch above, this branch reads targetversion without a
				// presence check, so the attribute must exist whenever neither an extra property
				// nor a non-zero repository version applies.
				targetVersion =  Integer.parseInt(nodeMap.getNamedItemNS("http://www.omg.org/XMI", "targetversion")
					.getNodeValue());
			}
			ModelID targetID = ModelID.fromString(targetUUID, targetVersion);
	
			Vertex source = ((Vertex) sgm.getElement(sourceID));
			Vertex target = (Vertex) sgm.getElement(targetID);
	
			if (source == null || target == null) {
				if (source == null)
					Debugging.debug("processing " + id + "/" + version + " later because " + sourceID.toString() + " was not found");
				if (target == null)
					Debugging.debug("processing " + id + "/" + version + " later because " + targetID.toString() + " was not found");
				xmlreader.processLater(node);
				return;
			} else {
	
				// The edge is constructed only after both ends are found, so a deferred node never
				// creates a half-connected edge.
				AnnotationEdge edge = new AnnotationEdge(ModelID.fromString(id, version), sgm);
				
				// Restore correct annotation direction to be implicitly UML-like
				if (!(source instanceof Annotation)) {
					edge.setSourceVertex((Annotation) target);
					edge.setTargetVertex(source);
				} else {
					edge.setSourceVertex((Annotation) source);
					edge.setTargetVertex(target);
				}
				sgm.addAnnotationEdge(edge);
	
				xmlreader.setResource(edge);
				xmlreader.processNode(node.getFirstChild());
			}
		}
	}

	/**
	 * Reader for an dependence edge element in an SGM. An dependence edge is represented by
	 * DependenceEdge instances.
	 */	
	public static class SGMDependenceEdgeReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {

			// Resolves ids and versions and defers exactly like the annotation edge reader, but
			// keeps the direction given in the file: source stays the source and target stays the
			// target, and both may be any Vertex.
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel();

			NamedNodeMap nodeMap = node.getAttributes();
	
			String id = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
	
			String sourceUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "source").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID sModelID = xmlreader.getModelIDFromExtraProperties(sourceUUID);
			Integer latestSourceVersionByUUID = Repository.current().getLatestVersionByID(sourceUUID);
			int sourceVersion = 1;
			if (sModelID != null) {
				sourceVersion = sModelID.getVersion();
			} else if (latestSourceVersionByUUID != null && latestSourceVersionByUUID != 0) {
				sourceVersion = latestSourceVersionByUUID;
			} else {		
				Node sourceVer = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "sourceversion");
				if (sourceVer != null)
					sourceVersion = Integer.parseInt(sourceVer.getNodeValue());
			}
			ModelID sourceID = ModelID.fromString(sourceUUID, sourceVersion);
	
			
			String targetUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "target").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID tModelID = xmlreader.getModelIDFromExtraProperties(targetUUID);
			Integer latestTargetVersionByUUID = Repository.current().getLatestVersionByID(targetUUID);
			int targetVersion = 1;
			if (tModelID != null)
				targetVersion = tModelID.getVersion();
			else if (latestTargetVersionByUUID != null && latestTargetVersionByUUID != 0)
				targetVersion = latestTargetVersionByUUID;
			else {
				targetVersion =  Integer.parseInt(nodeMap.getNamedItemNS("http://www.omg.org/XMI", "targetversion")
					.getNodeValue());
			}
			ModelID targetID = ModelID.fromString(targetUUID, targetVersion);
	
			Vertex source = ((Vertex) sgm.getElement(sourceID));
			Vertex target = (Vertex) sgm.getElement(targetID);
	
			if (source == null || target == null) {
				if (source == null)
					Debugging.debug("processing " + id + "/" + version + " later because " + sourceID.toString() + " was not found");
				if (target == null)
					Debugging.debug("processing " + id + "/" + version + " later because " + targetID.toString() + " was not found");
				xmlreader.processLater(node);
				return;
			} else {
	
				DependenceEdge dependenceEdge = new DependenceEdge(ModelID.fromString(id, version), sgm);
				// Both ends are set before addDependenceEdge, so the SGM receives the edge already
				// connected.
				dependenceEdge.setSourceVertex(source);
				dependenceEdge.setTargetVertex(target);
				sgm.addDependenceEdge(dependenceEdge);
	
				xmlreader.setResource(dependenceEdge);
				xmlreader.processNode(node.getFirstChild());
			}
		}
	}

	/**
	 * Reader for an information edge element in an SGM. An information edge is represented by
	 * InformationEdge instances. For full support, the reader also needs the port definition model,
	 * if present.
	 */
	public static class SGMInformationEdgeReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			
			// Connects two vertices through one port on each. Vertex versions resolve as in the
			// other edge readers, while port versions come only from extra properties or the
			// sourceportversion and targetportversion attributes. Ports are found through
			// SGMReader.getPort, so they must have been registered by a subgoal, input or output
			// reader since the current SGM cleared the map; if any of source, target or either
			// port is missing, the node goes to processLater and nothing is built.
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel();
			
			NamedNodeMap nodeMap = node.getAttributes();
	
			String id = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();	
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
	
			String sourceUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "source").getNodeValue();
			
			// Overwrite version if set with an extra property
			ModelID sModelID = xmlreader.getModelIDFromExtraProperties(sourceUUID);
			Integer latestSourceVersionByUUID = Repository.current().getLatestVersionByID(sourceUUID);
			int sourceVersion = 1;
			// Unlike the dependence and annotation readers, this branch requires the sourceversion
			// attribute whenever neither an extra property nor a non-zero repository version
			// applies.
			if (sModelID != null)
				sourceVersion = sModelID.getVersion();
			else if (latestSourceVersionByUUID != null && latestSourceVersionByUUID != 0)
				sourceVersion = latestSourceVersionByUUID;
			else {
				sourceVersion = Integer.parseInt(nodeMap.getNamedItemNS("http://www.omg.org/XMI", "sourceversion")
					.getNodeValue());
			}
			ModelID sourceID = ModelID.fromString(sourceUUID, sourceVersion);
	
			String targetUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "target").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID tModelID = xmlreader.getModelIDFromExtraProperties(targetUUID);
			Integer latestTargetVersionByUUID = Repository.current().getLatestVersionByID(targetUUID);
			int targetVersion = 1;
			if (tModelID != null)
				targetVersion = tModelID.getVersion();
			else if (latestTargetVersionByUUID != null && latestTargetVersionByUUID != 0)
				targetVersion = latestTargetVersionByUUID;
			else {
				targetVersion = Integer.parseInt(nodeMap.getNamedItemNS("http://www.omg.org/XMI", "targetversion")
					.getNodeValue());
			}
			ModelID targetID = ModelID.fromString(targetUUID, targetVersion);
	
			String sourcePortUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "sourceport")
					.getNodeValue();
			// Overwrite version if set with an extra property
			ModelID spModelID = xmlreader.getModelIDFromExtraProperties(sourcePortUUID);
			// Port versions have no repository step and no default: without an extra-property
			// ModelID the sourceportversion attribute must exist and be numeric, so the initial 1
			// is always replaced.
			int sourcePortVersion = 1;
			if (spModelID != null)
				sourcePortVersion = spModelID.getVersion();
			else {
				sourcePortVersion = Integer.parseInt(nodeMap.getNamedItemNS("http://www.omg.org/XMI",
					"sourceportversion").getNodeValue());
			}
			ModelID sourcePortID = ModelID.fromString(sourcePortUUID, sourcePortVersion);
			
			String targetPortUUID = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "targetport")
					.getNodeValue();
			// Overwrite version if set with an extra property
			ModelID tpModelID = xmlreader.getModelIDFromExtraProperties(targetPortUUID);
			int targetPortVersion = 1;
			if (tpModelID != null)
				targetPortVersion = tpModelID.getVersion();
			else {
				targetPortVersion = Integer.parseInt(nodeMap.getNamedItemNS("http://www.omg.org/XMI",
					"targetportversion").getNodeValue());
			}
			ModelID targetPortID = ModelID.fromString(targetPortUUID, targetPortVersion);
	
			Vertex source = (Vertex) sgm.getElement(sourceID);
			Vertex target = (Vertex) sgm.getElement(targetID);
	
			// getPort tolerates a version mismatch: when no registered port has exactly
			// sourcePortID, a registered port with the same bare id is used instead.
			InformationPort sourcePort = SGMReader.getPort(sourcePortID);
			InformationPort targetPort = SGMReader.getPort(targetPortID);
	
			// Each missing part is logged on its own before the single processLater call, so one
			// debug run reports every part that was not found.
			if (source == null || target == null || sourcePort == null || targetPort == null) {
				if (source == null)
					Debugging.debug("processing " + id + "/" + version + " later because source " + sourceID.toString() + " was not found");
				if (target == null)
					Debugging.debug("processing " + id + "/" + version + " later because target " + targetID.toString() + " was not found");
				if (sourcePort == null)
					Debugging.debug("processing " + id + "/" + version + " later because s_port " + sourcePortID.toString() + " was not found");
				if (targetPort == null)
					Debugging.debug("processing " + id + "/" + version + " later because d_port " + targetPortID.toString() + " was not found");
				xmlreader.processLater(node);
				return;
			} else {
	
				// Both ports are handed to the constructor together with both vertices; this
				// reader does not check that a port belongs to the vertex it is paired with.
				InformationEdge informationEdge = new InformationEdge(ModelID.fromString(id,
						version), sgm, source, target, sourcePort, targetPort);
				sgm.addInformationEdge(informationEdge);
	
				xmlreader.setResource(informationEdge);
				xmlreader.processNode(node.getFirstChild());
			}
		}
	}

	/**
	 * Reader for an and-node element in an SGM. An and-node is represented by And instances.
	 */
	public static class SGMAndNodeReader implements DOMInputRegistry.DOMInputReader {
		// TODO: should this be here? Messy!
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			
			// Builds an And gate in the current SGM. Its version comes only from the XMI version
			// attribute, default 1; unlike most readers in this file, extra properties are not
			// consulted. The cast to SGM happens in the constructor argument.
			String id = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			
			Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "version");
			int version = 1;
			if (ver != null)
				version = Integer.parseInt(ver.getNodeValue());
			
			And gate = new And(ModelID.fromString(id, version), (SGM) xmlreader.getSecurityGraphModel()); 	
			
			xmlreader.setResource(gate);
			xmlreader.processNode(node.getFirstChild());
		}
	}
	
	/**
	 * Reader for an or-node element in an SGM. An or-node is represented by Or instances.
	 */
	public static class SGMOrNodeReader implements DOMInputRegistry.DOMInputReader {
		// TODO: should this be here? Messy!
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			
			// Builds an Or gate the same way the And reader builds an And: version from the XMI
			// version attribute or 1, with no extra-properties step, and the current model cast to
			// SGM.
			String id = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
			
			Node ver = node.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "version");
			int version = 1;
			if (ver != null)
				version = Integer.parseInt(ver.getNodeValue());
			
			Or gate = new Or(ModelID.fromString(id, version), (SGM) xmlreader.getSecurityGraphModel()); 	
			
			xmlreader.setResource(gate);
			xmlreader.processNode(node.getFirstChild());
		}
	}
	
	/**
	 * Reader for an external service input element in an SGM. An input element is represented by
	 * Input instances.
	 */	
	public static class SGMInputReader implements DOMInputRegistry.DOMInputReader {
		// TODO: should this be here? Messy!
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			// Builds an Input vertex whose link is kept as a ModelID instead of a fetched element,
			// so this reader never defers. The id version resolves from extra properties, the
			// version attribute, then 1; the link version also tries the repository's latest
			// version, as in the subgoal reader.
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel(); // XXX: assume current is sgm
			NamedNodeMap nodeMap = node.getAttributes();
	
			String id = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();	
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
	
			String link = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "link").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID linkModelID = xmlreader.getModelIDFromExtraProperties(link);
			Integer latestVersionByID = Repository.current().getLatestVersionByID(link);
			
			int linkVersion = 1;
			if (linkModelID != null) {
				linkVersion = linkModelID.getVersion();
			} else if (latestVersionByID != null && latestVersionByID != 0) {
				linkVersion = latestVersionByID;
			} else {
				Node linkVer = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "linkversion");
				if (linkVer != null)
					linkVersion = Integer.parseInt(linkVer.getNodeValue());
			}
			
			Node child = node.getFirstChild();
	
			OutputPort outputPort = null;
			
			// Each SGM:OutputPort child is registered in internalPorts, but outputPort keeps only
			// the last one. Example: children P1 then P2 register both ports, yet the Input
			// receives P2; with no such child, null is passed.
			while (child != null) {
				if (child.getNodeName().equals("SGM:OutputPort")) {
					String outputId = child.getAttributes()
							.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
					
					// Overwrite version if set with an extra property
					ModelID outputModelID = xmlreader.getModelIDFromExtraProperties(outputId);
					int outputVersion = 1;
					if (outputModelID != null)
						outputVersion = outputModelID.getVersion();
					else {
						Node ver = child.getAttributes()
								.getNamedItemNS("http://www.omg.org/XMI", "version");
						if (ver != null)
							outputVersion = Integer.parseInt(ver.getNodeValue());
					}

					// The port is built without an owner or a based-on definition; unlike the
					// subgoal's ports, its version consults extra properties before the version
					// attribute.
					outputPort = new OutputPort(
							ModelID.fromString(outputId, outputVersion),
							child.getAttributes().getNamedItemNS("http://www.omg.org/XMI", "name").getNodeValue());
					
					SGMReader.addInternalPort(outputPort);
				}
				child = child.getNextSibling();
			}
			
			// The link ModelID is built from link and linkVersion without looking the element up,
			// so the Input is created even when that element is not loaded.
			Input input = new Input(ModelID.fromString(id, version), sgm, ModelID.fromString(link,
					linkVersion), outputPort);
			xmlreader.setResource(input);
			xmlreader.processNode(node.getFirstChild());
		}
	}
	
	/**
	 * Reader for an external service output element in an SGM. An output element is represented by
	 * Output instances.
	 */	
	public static class SGMOutputReader implements DOMInputRegistry.DOMInputReader {
		// TODO: should this be here? Messy!
		@Override
		public void processNode(Node node, XMLReader xmlreader) throws XMIImportNotImplemented {
			// Builds an Output vertex the same way the input reader builds an Input, with the
			// roles swapped: it scans for SGM:InputPort children, registers each one in
			// internalPorts and passes only the last one to the Output, or null if none exists.
			SGM sgm = (SGM) xmlreader.getSecurityGraphModel(); // XXX: assume current is sgm
			NamedNodeMap nodeMap = node.getAttributes();
			
			String id = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();	
			// Overwrite version if set with an extra property
			ModelID modelID = xmlreader.getModelIDFromExtraProperties(id);
			int version = 1;
			if (modelID != null)
				version = modelID.getVersion();
			else {
				Node ver = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "version");
				if (ver != null)
					version = Integer.parseInt(ver.getNodeValue());
			}
	
			String link = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "link").getNodeValue();
			// Overwrite version if set with an extra property
			ModelID linkModelID = xmlreader.getModelIDFromExtraProperties(link);
			Integer latestVersionByID = Repository.current().getLatestVersionByID(link);
			int linkVersion = 1;
			if (linkModelID != null) {
				linkVersion = linkModelID.getVersion();
			} else if (latestVersionByID != null && latestVersionByID != 0) {
				linkVersion = latestVersionByID;
			} else {
				Node linkVer = nodeMap.getNamedItemNS("http://www.omg.org/XMI", "linkversion");
				if (linkVer != null)
					linkVersion = Integer.parseInt(linkVer.getNodeValue());
			}
			
			Node child = node.getFirstChild();
			InputPort inputPort = null;
	
			while (child != null) {
				// Only direct children named exactly SGM:InputPort are turned into ports; an
				// SGM:OutputPort child here is ignored by this scan.
				if (child.getNodeName().equals("SGM:InputPort")) {
					String inputId = child.getAttributes()
							.getNamedItemNS("http://www.omg.org/XMI", "id").getNodeValue();
					// Overwrite version if set with an extra property
					ModelID inputModelID = xmlreader.getModelIDFromExtraProperties(inputId);
					int inputVersion = 1;
					if (inputModelID != null)
						inputVersion = inputModelID.getVersion();
					else {
						Node ver = child.getAttributes()
								.getNamedItemNS("http://www.omg.org/XMI", "version");
						if (ver != null)
							inputVersion = Integer.parseInt(ver.getNodeValue());		
					}
					
					inputPort = new InputPort(
							ModelID.fromString(inputId, inputVersion),
							child.getAttributes()
									.getNamedItemNS("http://www.omg.org/XMI", "name")
									.getNodeValue());
					
					SGMReader.addInternalPort(inputPort);
				}
				child = child.getNextSibling();
			}
			
			// As with Input, the link is passed as a ModelID built from link and linkVersion, so
			// the Output does not wait for the linked element to be loaded.
			Output output = new Output(ModelID.fromString(id, version), sgm, ModelID.fromString(link,
					linkVersion), inputPort);
			xmlreader.setResource(output);
			xmlreader.processNode(node.getFirstChild());
		}
	}

}
