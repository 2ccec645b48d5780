/*
 * Registers the Security Goal Model plugin's parts with the shared static registries when
 * initialize runs: editor factories, model factories, display names and icons, DOM output
 * generators keyed by model class, DOM input readers keyed by namespace and tag, an extra element
 * output generator for Subgoal, XMI artefact handlers keyed by MIME type, and the stereotypes
 * property. The plugin keeps no state of its own. Export and import meet through tag strings: the
 * tag given to each SGM node generator is the same tag its reader is registered under in the input
 * bindings.
 */
package se.ixvotia.ida.goat.plugins.sgm;

import se.ixvotia.ida.goat.main.GOATUtilities;
import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.PropertyXMLTranslator;
import se.ixvotia.ida.goat.models.XMIArtefactDataHandler;
import se.ixvotia.ida.goat.models.core.Artefact;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.plugins.GoatPlugin;
import se.ixvotia.ida.goat.plugins.Plugin;
import se.ixvotia.ida.goat.plugins.sgm.editors.ComposedSGMEditorFactory;
import se.ixvotia.ida.goat.plugins.sgm.editors.PortsEditorFactory;
import se.ixvotia.ida.goat.plugins.sgm.editors.SGMGraphEditorFactory;
import se.ixvotia.ida.goat.plugins.sgm.models.And;
import se.ixvotia.ida.goat.plugins.sgm.models.Annotation;
import se.ixvotia.ida.goat.plugins.sgm.models.AnnotationEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.DependenceEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.Edge;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationPort;
import se.ixvotia.ida.goat.plugins.sgm.models.Input;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.Note;
import se.ixvotia.ida.goat.plugins.sgm.models.Operator;
import se.ixvotia.ida.goat.plugins.sgm.models.Or;
import se.ixvotia.ida.goat.plugins.sgm.models.Output;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;
import se.ixvotia.ida.goat.plugins.sgm.models.Root;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;
import se.ixvotia.ida.goat.plugins.sgm.models.SGMXMLGenerator;
import se.ixvotia.ida.goat.plugins.sgm.models.SGMXMLReader;
import se.ixvotia.ida.goat.plugins.sgm.models.Subgoal;
import se.ixvotia.ida.goat.plugins.sgm.models.Vertex;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;
import se.ixvotia.ida.goat.registries.EditorRegistry;
import se.ixvotia.ida.goat.registries.ModelElementOutputRegistry;
import se.ixvotia.ida.goat.registries.ModelRegistry;
import se.ixvotia.ida.goat.registries.PropertiesRegistry;
import se.ixvotia.ida.goat.registries.UIRegistry;
import se.ixvotia.ida.goat.registries.XMIArtefactHandlerRegistry;

@Plugin(copyright = "Copyright 2010 Linköping University", license = "Gnu General Public License 3.0", name =
	"Security Goal Model", version = "1.0")
public class SGMPlugin extends GoatPlugin {
	
	/**
	 * Only makes registry calls; nothing is stored on this instance.
	 */
	@Override
	public void initialize() {
		//Registry of available SGM Editors
		EditorRegistry.register(SGMGraphEditorFactory.instance());
		// Composed SGM and ports editors are registered next to the plain SGM graph editor.
		EditorRegistry.register(ComposedSGMEditorFactory.instance());
		EditorRegistry.register(PortsEditorFactory.instance());
				
		//Model Registry
		ModelRegistry.register(SGM.Factory.instance());
		// Two model kinds come from this plugin: SGM and PortsModel, each with its own factory
		// singleton.
		ModelRegistry.register(PortsModel.Factory.instance());
		
		//UI Bindings
		UIRegistry.registerElementName(SGM.class, "SGM");
		// Icons are loaded through GOATUtilities by resource path; the names and icons are keyed
		// by model class.
		UIRegistry.registerIcon(SGM.class, GOATUtilities.loadGOATIcon("icons/sitemap_e.png"));
		UIRegistry.registerElementName(PortsModel.class, "Ports Model");
		UIRegistry.registerIcon(PortsModel.class, GOATUtilities.loadGOATIcon("icons/ioport.gif"));
		
		//Output bindings
		DOMOutputRegistry.register(SGM.class, new SGMXMLGenerator.SGMGenerator());
		// The general base types (Artefact, Vertex, Edge, GraphModelEdge, Operator,
		// InformationPort, Annotation) all share EmptyElementGenerator, while the concrete node,
		// edge and port classes below get dedicated generators.
		DOMOutputRegistry.register(Artefact.class, 		new CoreXMLGenerator.EmptyElementGenerator());
		DOMOutputRegistry.register(Vertex.class, 		new CoreXMLGenerator.EmptyElementGenerator());
		DOMOutputRegistry.register(Edge.class, 			new CoreXMLGenerator.EmptyElementGenerator());
		DOMOutputRegistry.register(GraphModelEdge.class, new CoreXMLGenerator.EmptyElementGenerator());		
		DOMOutputRegistry.register(Operator.class, 		new CoreXMLGenerator.EmptyElementGenerator());
		DOMOutputRegistry.register(InformationPort.class, new CoreXMLGenerator.EmptyElementGenerator());
		DOMOutputRegistry.register(Annotation.class, new CoreXMLGenerator.EmptyElementGenerator());
		// And, Or, Root and Note share SGMNodeGenerator and differ only in the tag string; each
		// string here must stay equal to the tag the matching reader is registered under, or
		// exported files won't be read back.
		DOMOutputRegistry.register(And.class, new SGMXMLGenerator.SGMNodeGenerator("SGM_And"));
		DOMOutputRegistry.register(Or.class, new SGMXMLGenerator.SGMNodeGenerator("SGM_Or"));
		DOMOutputRegistry.register(Root.class, new SGMXMLGenerator.SGMNodeGenerator("SGM_Root"));
		DOMOutputRegistry.register(Note.class, new SGMXMLGenerator.SGMNodeGenerator("SGM_Note"));
		// Subgoal, Input and Output each have their own generator class rather than the
		// tag-parameterised one.
		DOMOutputRegistry.register(Subgoal.class, new SGMXMLGenerator.SGMSubgoalGenerator());		
		DOMOutputRegistry.register(Input.class, new SGMXMLGenerator.SGMInputGenerator());
		DOMOutputRegistry.register(Output.class, new SGMXMLGenerator.SGMOutputGenerator());
		// Each of the three SGM edge kinds has its own generator and its own reader below.
		DOMOutputRegistry.register(DependenceEdge.class, new SGMXMLGenerator.SGMDependenceEdgeGenerator());
		DOMOutputRegistry.register(InformationEdge.class, new SGMXMLGenerator.SGMInformationEdgeGenerator());
		DOMOutputRegistry.register(AnnotationEdge.class, new SGMXMLGenerator.SGMAnnotationEdgeGenerator());		
		// The ports model and its input and output ports are exported by generators separate from
		// the SGM ones.
		DOMOutputRegistry.register(PortsModel.class, new SGMXMLGenerator.PortsModelGenerator());
		DOMOutputRegistry.register(InputPort.class, new SGMXMLGenerator.SGMInputPortGenerator());
		DOMOutputRegistry.register(OutputPort.class, new SGMXMLGenerator.SGMOutputPortGenerator());
		
		// Input bindings
		DOMInputRegistry.register("SGM_CLASS", SGM.class);		
		// Readers are keyed by the sgm namespace URI plus a tag name; the URI is written out
		// literally on each line, so all of these lines must keep the identical string.
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","PortsModel",new SGMXMLReader.PortsModelReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","InputPort", new SGMXMLReader.SGMInputPortReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","OutputPort", new SGMXMLReader.SGMOutputPortReader());
		// SGM is the reader for the whole goal model; the node and edge tags that follow have
		// their own readers.
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM", new SGMXMLReader.SGMReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM_Root", new SGMXMLReader.SGMRootNodeReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM_Note", new SGMXMLReader.SGMNoteNodeReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM_Subgoal", new SGMXMLReader.SGMSubgoalReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM_And", new SGMXMLReader.SGMAndNodeReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM_Or", new SGMXMLReader.SGMOrNodeReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm", "SGM_Input",new SGMXMLReader.SGMInputReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm", "SGM_Output",new SGMXMLReader.SGMOutputReader());
		// The edge tags each map to their own reader, matching the edge generators above.
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm", "SGM_DependenceEdge",new SGMXMLReader.SGMDependenceEdgeReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM_InformationEdge", new SGMXMLReader.SGMInformationEdgeReader());
		DOMInputRegistry.register("http://www.shields-project.eu/SHIELDS/models/sgm","SGM_AnnotationEdge", new SGMXMLReader.SGMAnnotationEdgeReader());
		
		// Model element output bindings
		ModelElementOutputRegistry.register(Subgoal.class, new SGMXMLGenerator.SGMSubgoalResourceTypeElementGenerator());

		// File Definitions
		XMIArtefactHandlerRegistry.register("application/x-shields-sgm", new XMIArtefactDataHandler());
		// Both MIME types get separate instances of the same XMIArtefactDataHandler class.
		XMIArtefactHandlerRegistry.register("application/x-shields-portsmodel", new XMIArtefactDataHandler());
		
		// Unlike SGM_CLASS, which maps to SGM, these two class keys map to the generic
		// ModelElement class.
		DOMInputRegistry.register("SGMROOTNODE_CLASS", ModelElement.class);    
		DOMInputRegistry.register("SGMSUBGOALNODE_CLASS", ModelElement.class);
		
		// The stereotypes key is taken from SGMProperties and is translated as a plain string
		// property.
		PropertiesRegistry.register(SGMProperties.STEREOTYPES, new PropertyXMLTranslator.StringProperty(), true);
	}
}
