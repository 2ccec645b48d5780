package se.ixvotia.ida.goat.main;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import se.ixvotia.ida.goat.exceptions.XMIImportNotImplemented;
import se.ixvotia.ida.goat.exceptions.XMIParseErrorException;
import se.ixvotia.ida.goat.models.ModelAssociation;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.models.core.CoreXMLReader;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;
import se.ixvotia.ida.goat.registries.PropertiesRegistry;

/**
 * Reads an XMI document written by XMLBuilder into the current repository, each element
 * through its reader in DOMInputRegistry.
 */
public class XMLReader {

	private Document document;
	private Resource resource;
	private SecurityGraphModel securityGraphModel;
	private CoreXMLReader.SecurityGraphModelReader securityGraphModelReader;
	private ArrayList<Node> later = new ArrayList<Node>();
	private HashMap<String, ModelID> extraProperties = new HashMap<String, ModelID>();
	private HashMap<String, ModelAssociation> modelAssociations = new HashMap<String, ModelAssociation>();

	public void input(InputStream in) throws IOException, XMIParseErrorException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			document = builder.parse(in);
		} catch (SAXException e) {
			throw parseError(e);
		} catch (ParserConfigurationException e) {
			throw parseError(e);
		}
	}

	/**
	 * Reads the document's resources into the current repository.
	 * @throws XMIParseErrorException if the document is not a GOAT repository
	 */
	public void readObject() throws XMIParseErrorException {
		Element root = document.getDocumentElement();
		if (!CoreXMLGenerator.NS_XMI.equals(root.getNamespaceURI()) || !"XMI".equals(root.getLocalName())) {
			throw new XMIParseErrorException();
		}
		processNode(root.getFirstChild());
	}

	private static XMIParseErrorException parseError(Exception cause) {
		XMIParseErrorException e = new XMIParseErrorException();
		e.initCause(cause);
		return e;
	}

	/**
	 * Reads the node and the siblings after it. Nodes put off with processLater are read
	 * again at the end, for as long as that gets any of them read.
	 */
	public void processNode(Node first) {
		ArrayList<Node> outer = later;
		later = new ArrayList<Node>();
		try {
			for (Node node = first; node != null; node = node.getNextSibling()) {
				read(node);
			}
			while (!later.isEmpty()) {
				ArrayList<Node> again = later;
				later = new ArrayList<Node>();
				for (Node node : again) {
					read(node);
				}
				if (later.size() == again.size()) {
					for (Node node : later) {
						Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_IO, "Cannot read " + node.getNodeName() + " "
								+ getAttributeNS(node, CoreXMLGenerator.NS_XMI, "id", "") + ": what it refers to is missing");
					}
					break;
				}
			}
		} finally {
			later = outer;
		}
	}

	private void read(Node node) {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		if (CoreXMLGenerator.NS_CORE.equals(node.getNamespaceURI()) && "property".equals(node.getLocalName())) {
			String name = getAttributeNS(node, CoreXMLGenerator.NS_CORE, "name", "");
			if (resource != null && !"".equals(name)) {
				resource.setProperty(name, PropertiesRegistry.getDeclaration(name).fromXMI(node, this));
			}
			return;
		}
		Resource owner = resource;
		try {
			DOMInputRegistry.DOMInputReader reader = DOMInputRegistry.getReader(node.getNamespaceURI(), node.getLocalName());
			if (reader == null) {
				throw new XMIImportNotImplemented(node);
			}
			reader.processNode(node, this);
		} catch (XMIImportNotImplemented e) {
			Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_IO, "Cannot read " + e.getNode().getNodeName());
		} finally {
			resource = owner;
		}
	}

	/**
	 * Reads the node again after its siblings, when what it refers to may have been read.
	 */
	public void processLater(Node node) {
		later.add(node);
	}

	/**
	 * Sets the resource that the Core:property elements that follow belong to.
	 */
	public void setResource(Resource resource) {
		this.resource = resource;
	}

	/**
	 * @return the resource that the Core:property elements being read belong to
	 */
	public Resource getResource() {
		return resource;
	}

	/**
	 * Sets the graph model being read; the Core:property elements that follow are its own.
	 */
	public void setSecurityGraphModel(SecurityGraphModel model) {
		securityGraphModel = model;
		setResource((Resource) model);
	}

	public SecurityGraphModel getSecurityGraphModel() {
		return securityGraphModel;
	}

	/**
	 * Sets the reader of the graph model being read, which collects its nodes' predecessors and locks.
	 */
	public void setSecurityGraphModelReader(CoreXMLReader.SecurityGraphModelReader reader) {
		securityGraphModelReader = reader;
	}

	public CoreXMLReader.SecurityGraphModelReader getSecurityGraphModelReader() {
		return securityGraphModelReader;
	}

	public String getAttributeNS(Node node, String namespace, String name, String defaultValue) {
		Node attribute = (node.getAttributes() == null) ? null : node.getAttributes().getNamedItemNS(namespace, name);
		return (attribute == null) ? defaultValue : attribute.getNodeValue();
	}

	/**
	 * @return the resource, from the repository or else from the SVRS
	 */
	public Resource getElement(ModelID id) {
		return Repository.current().get(id);
	}

	/**
	 * Gives the version that a UUID read from the document is to have, overriding the document's.
	 */
	public void addExtraProperty(ModelID id) {
		extraProperties.put(id.getId(), id);
	}

	/**
	 * @return the identifier given with addExtraProperty for the UUID, or null
	 */
	public ModelID getModelIDFromExtraProperties(String uuid) {
		return extraProperties.get(uuid);
	}

	public void addModelAssociation(ModelAssociation association) {
		modelAssociations.put(association.getModel().getId(), association);
	}

	/**
	 * @return the core element the model models, as read so far, or null
	 */
	public ModelID findModelAssociationCore(ModelID model) {
		ModelAssociation association = modelAssociations.get(model.getId());
		return (association == null) ? null : association.getModelledElement();
	}

	public ModelRole findModelAssociationRole(ModelID model) {
		ModelAssociation association = modelAssociations.get(model.getId());
		return (association == null) ? null : association.getRole();
	}
}
