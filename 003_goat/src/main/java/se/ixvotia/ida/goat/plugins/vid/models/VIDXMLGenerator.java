/*
 * Writes VID models to DOM. One generator writes the top-level VID element, named after the
 * model's title. The other writes one element per node, with a tag chosen by the node's class, and
 * appends the predecessor list from the inherited createPredecessors.
 */
package se.ixvotia.ida.goat.plugins.vid.models;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.exceptions.XMIExportNotImplemented;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

public class VIDXMLGenerator {
	
	public static class VIDGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator {
		@Override
		public Element output(Resource r, Element node, final XMLBuilder xmlOut)
				throws XMIExportNotImplemented {
			// The node passed in is ignored and replaced by a new top-level element in the VID
			// namespace.
			node = xmlOut.createTopLevelElementNS(VIDProperties.NS_URI, VIDProperties.NS_TAG, VIDProperties.TAG_VID, r);
			xmlOut.setAttributeNS(node, "http://www.omg.org/XMI", "xmi", "name", r.getTitle());
			return node;
		}
	}
	
    public static class VIDNodeGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator {
        @Override
        public Element output(Resource r, Element parent, final XMLBuilder xmlOut)
                throws XMIExportNotImplemented {
            // Checks run in order and the first match wins, so a class extending an earlier listed
            // type gets that earlier tag; an unlisted type leaves the tag empty.
            String tag = "";
            
            if (r instanceof Begin) {
            	tag = VIDProperties.TAG_BEGINNODE;
            }
            else if (r instanceof Alternative) {
            	tag = VIDProperties.TAG_ALTERNATIVE;
            }
            else if (r instanceof Comment) {
            	tag = VIDProperties.TAG_COMMENT;
            }
            else if (r instanceof Documentation) {
            	tag = VIDProperties.TAG_DOCUMENTATION;
            }
            else if (r instanceof Finished) {
            	tag = VIDProperties.TAG_FINISHED;
            }
            else if (r instanceof Instruction) {
            	tag = VIDProperties.TAG_INSTRUCTION;
            }
            else if (r instanceof Loop) {
            	tag = VIDProperties.TAG_LOOP;
            }
            else if (r instanceof ProceduralCall) {
            	tag = VIDProperties.TAG_PROCEDURALCALL;
            }
            else if (r instanceof VulnerabilityNode) {
            	tag = VIDProperties.TAG_VULNERABILITY;
            }
            

            parent = xmlOut.createTopLevelElementNS(VIDProperties.NS_URI, VIDProperties.NS_TAG, tag, r);
            // The cast requires r to be a GraphModelElement; the predecessors element is added as
            // a child.
            parent.appendChild(createPredecessors((GraphModelElement)r, xmlOut));
            return parent;
        }
    }
}
