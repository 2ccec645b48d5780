/*
 * Fills the wizard's last page with a summary of the concept addition: what was asserted, and what
 * a reasoner now infers beyond the wizard's starting ontology. Each time the page is shown,
 * aboutToDisplayPanel writes the manually added relations and the instances of the created class
 * into one text area. It then calls inferrFinalOntology, which turns the reasoner's inferred
 * subclass, equivalence and class-assertion axioms into a new ontology kept in finalOntology. The
 * axioms of that ontology that the starting ontology lacks are filtered down to named entities and
 * written to the second text area, with getLabel naming every entity shown.
 */
package se.ixvotia.ida.valcri.panel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.protege.editor.core.ui.wizard.WizardPanel;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.AbstractOWLWizardPanel;
import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLAnnotationValue;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.reasoner.InferenceType;
import org.semanticweb.owlapi.search.EntitySearcher;
import org.semanticweb.owlapi.util.InferredAxiomGenerator;
import org.semanticweb.owlapi.util.InferredClassAssertionAxiomGenerator;
import org.semanticweb.owlapi.util.InferredEquivalentClassAxiomGenerator;
import org.semanticweb.owlapi.util.InferredOntologyGenerator;
import org.semanticweb.owlapi.util.InferredSubClassAxiomGenerator;

import se.ixvotia.ida.repose.util.MyLink;
import se.ixvotia.ida.repose.util.ValidatedRelations;

/**
 * This is the summary panel that lists the relations and instances added during the concept addition
 *
 */
public class SummaryPanel extends AbstractOWLWizardPanel {

	/** Instructions shown to the user */
	public static final String INSTRUCTIONS = "This is the summary of the concept addition: ";

	/** Identifier of the panel */
	public static final String ID = "SUMMARY_PANEL";

	/**
	 * Holds the text built from the wizard's own record of added relations and instances; it is
	 * created in createUI, so aboutToDisplayPanel relies on createUI having run first.
	 */
	private JTextArea assertedSummary;
	
	/**
	 * Holds the list of axioms that the reasoner infers and the starting ontology does not
	 * contain.
	 */
	private JTextArea inferredSummary;
	
	private OWLEditorKit editorKit;
	
	/**
	 * Ontology of materialised inferences, rebuilt on every display; it stays null until
	 * inferrFinalOntology has run once.
	 */
	private OWLOntology finalOntology;

	/**
	 * Constructor
	 */
	public SummaryPanel(OWLEditorKit owlEditorKit) {
		super(ID, "Summary", owlEditorKit);
		editorKit = owlEditorKit;			
	}

	@Override
	protected void createUI(final JComponent parent) {
		setInstructions(INSTRUCTIONS);
		
		assertedSummary = new JTextArea();
		inferredSummary = new JTextArea();
			
		Insets insets = new Insets(0, 0, 0, 0);		
		JPanel holderPanel = new JPanel(new GridBagLayout());		
		
		holderPanel.add(new JLabel("Added axioms:"),				
				new GridBagConstraints(0, 0, 1, 1, 300.0, 200.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));			
		
		// Both text areas span three columns and three rows, so the inferred area starts at row 4,
		// directly below the asserted one.
		holderPanel.add(assertedSummary,				
				new GridBagConstraints(0, 1, 3, 3, 300.0, 200.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));	
		holderPanel.add(inferredSummary,
				new GridBagConstraints(0, 4, 3, 3, 300.0, 200.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
				
		parent.setLayout(new BorderLayout());		
		parent.add(holderPanel, BorderLayout.NORTH);		
	}

	@Override
	public void aboutToDisplayPanel() {
		super.aboutToDisplayPanel();
		updateState();
		
		OWLClass cls = ((AddConceptWizard) getWizard()).getCreatedClass();
		
		// The text is built up with string concatenation, one line per relation or instance, under
		// two headings separated by a blank line.
		String text = "Added relations: ";	

		// Relations come from the shared ValidatedRelations singleton and not from the wizard, so
		// they include whatever other panels recorded there as manually added.
		Set<MyLink> addedRelations = ValidatedRelations.getInstance().getManuallyAddedRelations();
		// List the manually added relations
		for (MyLink l : addedRelations) {
			text += "\n" + l.getInfor();
		}			
		
		text += "\n\n";
		text += "Added instances: ";
		
		Set<OWLNamedIndividual> inds = ((AddConceptWizard) getWizard()).getAddedInstances();
		for(OWLNamedIndividual i : inds) {
			// Each instance is shown as a class assertion of the created class, for example
			// Car(myCar).
			text += "\n" + getLabel(cls) + "(" + getLabel(i) + ")";
		}
		
		assertedSummary.setText(text);		
			
		//So now what I need to do is that I add all additional entailments that are inferrable 		
		//First I have to build the new ontology and the old one
		inferrFinalOntology();
					
		OWLOntology startingOntology = ((AddConceptWizard) getWizard()).getStartingOntology();
		System.err.println("starontology:" + startingOntology.getLogicalAxiomCount() + "non-logical:" + startingOntology.getAxiomCount());
		System.err.println(startingOntology.getAxioms(AxiomType.CLASS_ASSERTION));
		System.err.println(finalOntology.getAxioms(AxiomType.CLASS_ASSERTION));
		// Keeps the inferred axioms that are new with respect to the ontology the wizard started
		// from; an axiom already present there is dropped even if it is still inferred.
		Set<OWLAxiom> diff = new HashSet<OWLAxiom>();	
		for(OWLAxiom ax : finalOntology.getAxioms()) {
			if(!startingOntology.containsAxiom(ax)) {
				System.err.println("diff:" + ax);				
				diff.add(ax);				
			}
		}
		
		String inferredText = "Additional inferrable axioms after your changes:\nInferred relations: ";
		// Only subclass and equivalence axioms between named classes are listed here
		for(OWLAxiom ax : diff) {
			
			if(!startingOntology.containsAxiom(ax)) {
			
				// Only subclass axioms whose two sides are both named classes are listed, as
				// "Sub->Super"; axioms with complex expressions on either side are left out.
				if(ax.getAxiomType().equals(AxiomType.SUBCLASS_OF) && ((OWLSubClassOfAxiom) ax).getSubClass().getClassExpressionType() == ClassExpressionType.OWL_CLASS && ((OWLSubClassOfAxiom) ax).getSuperClass().getClassExpressionType() ==  ClassExpressionType.OWL_CLASS) {
					String subClass = getLabel(((OWLSubClassOfAxiom) ax).getSubClass().asOWLClass());
					String superClass = getLabel(((OWLSubClassOfAxiom) ax).getSuperClass().asOWLClass());
					inferredText += "\n" + subClass + "->" + superClass;					
				}	
			
				if(ax.getAxiomType().equals(AxiomType.EQUIVALENT_CLASSES)) {
					List<OWLClassExpression> operands = ((OWLEquivalentClassesAxiom) ax).getClassExpressionsAsList();
					// Equivalence is shown only for axioms with exactly two named operands, as
					// "A<->B"; larger or anonymous groups are skipped.
					if(operands.size() == 2 && operands.get(0).getClassExpressionType() == ClassExpressionType.OWL_CLASS && operands.get(1).getClassExpressionType() ==  ClassExpressionType.OWL_CLASS) {
						String subClass = getLabel(operands.get(0).asOWLClass());
						String superClass = getLabel(operands.get(1).asOWLClass());
						inferredText += "\n" + subClass + "<->" + superClass;
					}
				}
			}			
		}
		
		inferredText += "\n\nInferred class assertions: ";
		
		for(OWLAxiom ax : diff) {			
			// Class assertions must also be missing from the current active ontology, so an
			// assertion that is asserted there is not reported as inferred, even if the starting
			// ontology lacked it.
			if(!editorKit.getOWLModelManager().getActiveOntology().containsAxiom(ax) && ax.getAxiomType().equals(AxiomType.CLASS_ASSERTION)) {
				OWLClassExpression exp = ((OWLClassAssertionAxiom) ax).getClassExpression();
				OWLIndividual ind = ((OWLClassAssertionAxiom) ax).getIndividual();

				// Only named classes and named individuals are listed
				if(exp.getClassExpressionType() == ClassExpressionType.OWL_CLASS && ind.isNamed()) {					
					inferredText += "\n" + getLabel(exp.asOWLClass()) + "(" + getLabel(ind.asOWLNamedIndividual()) + ")";				
				}
			}
		}
		
		inferredSummary.setText(inferredText);
		
		repaint();
		validate();
	}
	
	private void updateState() {
		getWizard().setNextFinishButtonEnabled(true);
	}

	/**
	 * Method describing the next panel that should be displayed. Because this is
	 * already the last panel, FINISH is returned.
	 */
	public Object getNextPanelDescriptor() {
		return WizardPanel.FINISH;
	}
	
	public void inferrFinalOntology() {
        
       	// Flushing first makes the reasoner take in the axioms added by the earlier panels before
       	// the class assertions and the hierarchy are precomputed.
       	editorKit.getOWLModelManager().getReasoner().flush();
        editorKit.getOWLModelManager().getReasoner().precomputeInferences(InferenceType.CLASS_ASSERTIONS);
        editorKit.getOWLModelManager().getReasoner().precomputeInferences(InferenceType.CLASS_HIERARCHY);
        
        // These generators decide which kinds of axioms end up in finalOntology: subclass,
        // equivalent-class and class-assertion axioms only, which are the three kinds
        // aboutToDisplayPanel lists.
        List<InferredAxiomGenerator<? extends OWLAxiom>> gens = new ArrayList<InferredAxiomGenerator<? extends OWLAxiom>>();
        gens.add(new InferredSubClassAxiomGenerator());
        gens.add(new InferredEquivalentClassAxiomGenerator());
        gens.add(new InferredClassAssertionAxiomGenerator());
                        
        // the one of an earlier display is replaced
        if (finalOntology != null) {
        	// Removes the ontology built on an earlier display before a new one is created, so
        	// repeated visits to this page do not leave extra ontologies in the model manager.
        	editorKit.getOWLModelManager().removeOntology(finalOntology);
        }
        try {
			// A new ontology with no IRI, created through the editor's shared ontology manager.
			finalOntology = editorKit.getOWLModelManager().getOWLOntologyManager().createOntology();
		} catch (OWLOntologyCreationException e) {
			System.err.println("Something went wrong!");
			e.printStackTrace();
		}
        
        InferredOntologyGenerator iog = new InferredOntologyGenerator(editorKit.getOWLModelManager().getReasoner(), gens);
        // Fills finalOntology with every axiom the generators produce from the reasoner's current
        // state, asserted or not, which is why the caller compares it with the starting ontology.
        iog.fillOntology(editorKit.getOWLModelManager().getOWLDataFactory(), finalOntology);
                
        System.err.println("inferedontology:" + finalOntology.getLogicalAxiomCount() + "non-logical:" + finalOntology.getAxiomCount());
    }	
	
	/**
	 * Returns null until the page has been displayed at least once.
	 */
	public OWLOntology getFinalOntology() {
		return finalOntology;
	}
	
	public String getLabel(OWLEntity entity) {
    	
    	String label = "";    	    
        // If the IRI contains no "#", indexOf returns -1, so the fragment fallback below starts at
        // index 0 and returns the whole IRI string.
        int beginInd = entity.toStringID().indexOf("#"); 
        // Use the rdfs:label if one is set, otherwise the fragment of the IRI
		OWLAnnotationProperty labelProp = editorKit.getOWLModelManager().getOWLDataFactory().getRDFSLabel();
        if(!EntitySearcher.getAnnotations(entity, editorKit.getOWLModelManager().getActiveOntology(), labelProp).isEmpty()) {
        	Iterator<OWLAnnotation> iter = EntitySearcher.getAnnotations(entity, editorKit.getOWLModelManager().getActiveOntology(), labelProp).iterator();
        	// When several rdfs:label annotations exist in the active ontology, each one
        	// overwrites the last, so the label returned is the one the iteration visits last;
        	// each value is cast to a literal.
        	while(iter.hasNext()) {
        		OWLAnnotationValue val = iter.next().getValue();
        		label = ((OWLLiteral) val).getLiteral();
        	}
        } else {        		
        	// With no label, the text after the first "#" is used, so an IRI ending in "#Car" is
        	// shown as Car.
        	label = entity.toStringID().substring(beginInd + 1, entity.toStringID().length());
        }        	
        
        return label;    	
    }
}
