package se.ixvotia.ida.goat.main;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.ixvotia.ida.goat.exceptions.XMIExportNotImplemented;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;
import se.ixvotia.ida.goat.registries.PropertiesRegistry;

/**
 * Builds the XMI document of a repository or of single resources: a flat list of top-level
 * elements under xmi:XMI, each resource written by its generator in DOMOutputRegistry.
 * The elements of a model are written inside the model's element.
 */
public class XMLBuilder {

	private Document document;
	private Element root;
	private Element container;

	public XMLBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		root = createElementNS(CoreXMLGenerator.NS_XMI, "xmi", "XMI");
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:Core", CoreXMLGenerator.NS_CORE);
		document.appendChild(root);
		container = root;
	}

	/**
	 * Writes the whole repository: core elements with the associations that lead to them, then
	 * models, each after its association; graph models last, as their elements may be based on
	 * those of other models.
	 * @param withInformation whether to write the repository's information (the tree's expanded rows)
	 */
	public void generateXML(Repository repository, boolean withInformation) {
		if (withInformation) {
			CoreXMLGenerator.outputInformation(repository.getInformation(), root, this);
		}
		ArrayList<Model> models = new ArrayList<Model>();
		for (Resource r : new ArrayList<Resource>(repository.getCached())) {
			if (r instanceof CoreElement) {
				generateXML(repository, r, true);
			} else if (r instanceof Model) {
				models.add((Model) r);
			}
		}
		models.sort(Comparator.comparing(m -> m instanceof SecurityGraphModel));
		for (Model m : models) {
			generateXML(repository, m, true);
		}
	}

	/**
	 * Writes one resource of the current repository; a model with its elements, after its association.
	 * @param withAssociations whether to write the associations that lead to a core element
	 */
	public void generateXML(Resource r, boolean withAssociations) {
		generateXML(Repository.current(), r, withAssociations);
	}

	private void generateXML(Repository repository, Resource r, boolean withAssociations) {
		Element node = output(r, root);
		if (node != null && r instanceof Model) {
			Element association = CoreXMLGenerator.createModelAssociation(repository, (Model) r, this);
			if (association != null) {
				root.insertBefore(association, node);
			}
			if (((Model) r).getElements() != null) {
				for (ModelElement element : ((Model) r).getElements()) {
					output(element, node);
				}
			}
		}
		if (withAssociations && r instanceof CoreElement) {
			CoreXMLGenerator.outputCoreElementAssociations(repository, (CoreElement) r, root, this);
		}
	}

	private Element output(Resource r, Element parent) {
		container = parent;
		try {
			DOMOutputRegistry.DOMOutputGenerator generator = DOMOutputRegistry.getGenerator(r.getClass());
			if (generator == null) {
				throw new XMIExportNotImplemented(r);
			}
			return generator.output(r, parent, this);
		} catch (XMIExportNotImplemented e) {
			Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_IO,
					"Cannot save " + e.getResource().getClass().getSimpleName() + " \"" + e.getResource().getTitle() + "\"");
			return null;
		} finally {
			container = root;
		}
	}

	public Element createElementNS(String namespace, String prefix, String name) {
		return document.createElementNS(namespace, prefix + ":" + name);
	}

	/**
	 * Sets the attribute, unless the value is null.
	 */
	public void setAttributeNS(Element e, String namespace, String prefix, String name, String value) {
		if (value != null) {
			e.setAttributeNS(namespace, prefix + ":" + name, value);
		}
	}

	/**
	 * Creates the element of a resource with its identifier, version and properties, in the
	 * element being written into (the document's root, or the element of the model).
	 */
	public Element createTopLevelElementNS(String namespace, String prefix, String name, Resource r) {
		Element e = createElementNS(namespace, prefix, name);
		setAttributeNS(e, CoreXMLGenerator.NS_XMI, "xmi", "id", r.getIdentifier().toString());
		setAttributeNS(e, CoreXMLGenerator.NS_XMI, "xmi", "version", String.valueOf(r.getIdentifier().getVersion()));
		for (String property : r.getPropertyNames()) {
			Object value = r.getProperty(property);
			if (value != null) {
				e.appendChild(PropertiesRegistry.getDeclaration(property).toXMI(property, value, this));
			}
		}
		container.appendChild(e);
		return e;
	}

	public void output(Writer writer) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
