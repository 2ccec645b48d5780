/*
 * Provides three PropertyDeclaration implementations that convert property values to
 * core-namespace property elements and back: integers, ModelIDs with their version, and hashtables
 * mapping node identifiers to label names. Each toXMI writes name and value attributes through
 * XMLBuilder, and each fromXMI reads them back through XMLReader. The hashtable form nests one
 * property element per entry instead of using a single value attribute. For text, unparse uses
 * toString and parse returns the string as given.
 */
package se.ixvotia.ida.goat.plugins.sgit.models;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.PropertyXMLTranslator;
import se.ixvotia.ida.goat.registries.PropertiesRegistry;

public class SGITPropertyXMLTranslator extends PropertyXMLTranslator {

	
	/**
	 * PropertyDeclaration for Integer properties
	 *
	 */
	public static class IntegerProperty implements PropertiesRegistry.PropertyDeclaration {

		@Override
		public Element toXMI(String name, Object o, XMLBuilder builder) {
			String val = String.valueOf(o);
			Element e = builder.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
			builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "name", name);
			builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "value", val);
			return e;
		}
		
		@Override
		public Object fromXMI(Node node, XMLReader reader) {
			String value = reader.getAttributeNS(node, "http://www.shields-project.eu/SHIELDS/core", "value","");
			// The value defaults to an empty string when absent, and Integer.parseInt then throws
			// NumberFormatException, as it also does for non-numeric text.
			return Integer.parseInt(value);
		}

		@Override
		public String unparse(Object o) {
			return o.toString();
		}

		@Override
		public Object parse(String v) {
			return v;
		}
	}
		
	/**
	 * PropertyDeclaration for ModelID properties
	 *
	 */
	public static class IdentifierProperty implements PropertiesRegistry.PropertyDeclaration {

		@Override
		public Element toXMI(String name, Object o, XMLBuilder builder) {
			if (o != null)
			{
				String val = o.toString();
				// The version is written as its own attribute, so fromXMI can rebuild the id with
				// ModelID.fromString(value, version).
				String ver = String.valueOf(((ModelID)o).getVersion());
				Element e = builder.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
				builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "name", name);
				builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "value", val);
				builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "version", ver);			
				return e;
			}
			else			
				return builder.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
		}
		
		@Override
		public Object fromXMI(Node node, XMLReader reader) {
			// Any failure here returns null. For example, an element written for a null id has no
			// version, so parseInt of the empty default throws.
			try
			{
				String value = reader.getAttributeNS(node, "http://www.shields-project.eu/SHIELDS/core", "value","");
				int version = Integer.parseInt(reader.getAttributeNS(node, "http://www.shields-project.eu/SHIELDS/core", "version",""));
				return ModelID.fromString(value, version);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		@Override
		public String unparse(Object o) {
			return o.toString();
		}

		@Override
		public Object parse(String v) {
			return v;
		}
	}
	
	public static class HashTableProperty implements PropertiesRegistry.PropertyDeclaration {
		
		@Override
		public Element toXMI(String name, Object o, XMLBuilder builder) {			
			
			Hashtable<?, ?> ht = (Hashtable)o;	
			
			Element e = builder.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
			builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "name", name);		
			
			// Each key becomes one child element: nodeID comes from the key's toString,
			// nodeVersion is written only for ModelID keys, and labelName comes from the mapped
			// value's toString.
			for(Enumeration<?> enumeration=ht.keys();enumeration.hasMoreElements();) {
				Element labelElement = builder.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");				
				Object tempID = enumeration.nextElement();
				builder.setAttributeNS(labelElement, "http://www.shields-project.eu/SHIELDS/core", "Core", "nodeID", tempID.toString());	
				if(tempID instanceof ModelID) {
					builder.setAttributeNS(labelElement, "http://www.shields-project.eu/SHIELDS/core", "Core", "nodeVersion", String.valueOf(((ModelID)tempID).getVersion()));
				}
				builder.setAttributeNS(labelElement, "http://www.shields-project.eu/SHIELDS/core", "Core", "labelName", ht.get(tempID).toString());
				e.appendChild(labelElement);
			}
			
			return e;
		}
		
		@Override
		public Object fromXMI(Node node, XMLReader reader) {			
			Hashtable ht = new  Hashtable();
			
			Node tempNode;
			
			for (int i = 0; i < node.getChildNodes().getLength(); i++)
			{
				tempNode = node.getChildNodes().item(i);
				// DOM text and whitespace nodes have a null local name, so only child elements are
				// read.
				if (tempNode.getLocalName() != null)
				{
					String modelID = tempNode.getAttributes().getNamedItemNS("http://www.shields-project.eu/SHIELDS/core", "nodeID").getNodeValue();
					String modelVersion = tempNode.getAttributes().getNamedItemNS("http://www.shields-project.eu/SHIELDS/core", "nodeVersion").getNodeValue();
					String labelName = tempNode.getAttributes().getNamedItemNS("http://www.shields-project.eu/SHIELDS/core", "labelName").getNodeValue();
					// Keys are always rebuilt as ModelIDs from nodeID plus nodeVersion, with the
					// label string as the value.
					ht.put(ModelID.fromString(modelID, Integer.parseInt(modelVersion)), labelName);
				}
			}
			return ht;
		}
		
		@Override
		public String unparse(Object o) {
			return o.toString();
		}
		
		@Override
		public Object parse(String v) {
			return v;
		}
	}


}
