/*
 * Runs a modal Protégé wizard that adds a new concept to the active ontology through four pages:
 * concept details, relation detection, instance selection and a summary, starting on the concept
 * details page. Before any page is built, the constructor copies the reasoner's inferred axioms
 * into a fresh starting ontology and clears the shared ValidatedRelations singleton. Pages call
 * back into the wizard, for example to get the class built on the first page. When the dialog
 * closes, showModalDialog undoes the wizard's edits if it was cancelled, and it always drops the
 * helper ontologies.
 */
package se.ixvotia.ida.valcri.panel;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.protege.editor.core.ui.wizard.Wizard;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.action.OntologyFormatPage;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDeclarationAxiom;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.InferenceType;
import org.semanticweb.owlapi.util.InferredAxiomGenerator;
import org.semanticweb.owlapi.util.InferredClassAssertionAxiomGenerator;
import org.semanticweb.owlapi.util.InferredEquivalentClassAxiomGenerator;
import org.semanticweb.owlapi.util.InferredOntologyGenerator;
import org.semanticweb.owlapi.util.InferredSubClassAxiomGenerator;

import se.ixvotia.ida.repose.util.MyLink;
import se.ixvotia.ida.repose.util.ValidatedRelations;

public class AddConceptWizard extends Wizard {

	private ConceptDetailsPanel conceptDetailsPanel;
	private DetectRelationsPanel detectRelationsPanel;
	private AddInstancesPanel addInstancesPanel; 
	private SummaryPanel summaryPanel;
	private OntologyFormatPage formatPanel;
	private OWLEditorKit editorKit; 
	private OWLOntology startingOntology;

	public AddConceptWizard(Frame owner, OWLEditorKit editorKit) {
		super(owner);		
		this.editorKit = editorKit;
		// The snapshot is taken before any page exists, so it holds only what the reasoner infers
		// from the active ontology before the wizard changes anything.
		generateInferredOntology(); 
		// Let us clear the map representing the identified relations for the newly added concept.
		ValidatedRelations.getInstance().restart();

		this.setTitle("Add concept wizard");
		this.registerWizardPanel(ConceptDetailsPanel.ID, conceptDetailsPanel = new ConceptDetailsPanel(editorKit));
		// This key must equal the string that ConceptDetailsPanel returns from
		// getNextPanelDescriptor, or the wizard cannot move past the first page.
		this.registerWizardPanel("DETECT_RELATIONS_PANEL", detectRelationsPanel = new DetectRelationsPanel(editorKit));
		this.registerWizardPanel(AddInstancesPanel.ID, addInstancesPanel = new AddInstancesPanel(editorKit));
		// AddInstancesPanel names this key as its next page.
		this.registerWizardPanel("SUMMARY_PANEL", summaryPanel = new SummaryPanel(editorKit));

		this.setCurrentPanel(ConceptDetailsPanel.ID);
	}

	/**
	 * Stays null until the concept details page has been hidden once, because the parents are read
	 * there.
	 */
	public Set<OWLClass> getConceptParents() {
		return conceptDetailsPanel.getClassParents();
	}

	/**
	 * Null until the first page is left, which the cancel branch uses to tell whether anything was
	 * added.
	 */
	public OWLClass getCreatedClass() {
		return conceptDetailsPanel.getCreatedClass();
	}

	public OWLOntologyFormat getFormat() {
		return (OWLOntologyFormat) formatPanel.getFormat();
	}

	@Override
	public int showModalDialog() {
		int ret = super.showModalDialog();
		
		// Finish button was pressed
		if (ret == Wizard.FINISH_RETURN_CODE) {			 
			OWLOntology ontology = editorKit.getOWLModelManager().getActiveOntology();
			ontology.getOWLOntologyManager().getOWLDataFactory();
		} 
		// Cancel button was pressed: remove what the wizard added to the active ontology.
		else if (ret == Wizard.CANCEL_RETURN_CODE && this.getCreatedClass() != null) {
			OWLOntologyManager manager = editorKit.getOWLModelManager().getActiveOntology().getOWLOntologyManager();
			OWLOntology onto = editorKit.getOWLModelManager().getActiveOntology();
			
			for (MyLink l : ValidatedRelations.getInstance().getManuallyAddedRelations()) {
				System.err.println("Removing: " + l);
				// Only links recorded as manually added are removed; the removal is given the same
				// subclass axiom that the link reports.
				manager.removeAxiom(onto, l.getOWLSubClassOfAxiom());				
			}
			
			OWLClass cls = this.getCreatedClass();			
			// A new declaration axiom for the class is built here and removed. Because axioms
			// compare by value, this matches one that was added earlier.
			OWLDeclarationAxiom ax = editorKit.getOWLModelManager().getOWLDataFactory().getOWLDeclarationAxiom(cls);		
			manager.removeAxiom(onto, ax);
			
			// Removing the newly added instances.
			for (OWLNamedIndividual n : this.getAddedInstances()) {
				// Builds each class assertion the same way AddInstancesPanel's add button does, so
				// each one matches the axiom that button added.
				OWLClassAssertionAxiom nax = editorKit.getOWLModelManager().getOWLDataFactory().getOWLClassAssertionAxiom(cls, n);
				manager.removeAxiom(onto, nax);
			}
		}
			
		// Lastly, let us remove the ontologies created during the wizard.
		// This being, the starting ontology and the ontology which was created during the wizard.
		editorKit.getOWLModelManager().removeOntology(this.getStartingOntology());
		// Null when the summary page never produced a final ontology.
		if (summaryPanel.getFinalOntology() != null) {
			editorKit.getOWLModelManager().removeOntology(summaryPanel.getFinalOntology());
		}
		return ret;	
	}

	/**
	 * Hands back the panel's own set, so later additions on that page show up here.
	 */
	public Set<OWLNamedIndividual> getAddedInstances() {
		return addInstancesPanel.getAddedInstances();
	}

	/**
	 * Flushes the reasoner so it sees pending changes, precomputes class assertions and the class
	 * hierarchy, then fills a new anonymous ontology with the inferred subclass, equivalent class
	 * and class assertion axioms. If creating the ontology throws, the error is only printed.
	 */
	public void generateInferredOntology() {
		// Performing the reasoning tasks.
		editorKit.getOWLModelManager().getReasoner().flush();
		editorKit.getOWLModelManager().getReasoner().precomputeInferences(InferenceType.CLASS_ASSERTIONS);
		editorKit.getOWLModelManager().getReasoner().precomputeInferences(InferenceType.CLASS_HIERARCHY); 

		List<InferredAxiomGenerator<? extends OWLAxiom>> gens = new ArrayList<InferredAxiomGenerator<? extends OWLAxiom>>();
		gens.add(new InferredSubClassAxiomGenerator());
		gens.add(new InferredEquivalentClassAxiomGenerator());
		gens.add(new InferredClassAssertionAxiomGenerator());	
		// Replace the starting ontology directly, with the newly created inferred ontology.
		try {
			startingOntology = editorKit.getOWLModelManager().getOWLOntologyManager().createOntology();
		} catch (OWLOntologyCreationException e) {
			System.err.println("Something went wrong!");
			e.printStackTrace();
		}
		// Populating the ontology with the inferred subclass, equivalent class and class assertion axioms.
		InferredOntologyGenerator iog = new InferredOntologyGenerator(editorKit.getOWLModelManager().getReasoner(), gens);
		iog.fillOntology(editorKit.getOWLModelManager().getOWLDataFactory(), startingOntology);
	}

	/**
	 * Built in the constructor and removed from the model manager when the dialog closes.
	 */
	public OWLOntology getStartingOntology() {
		return startingOntology;
	}
}
