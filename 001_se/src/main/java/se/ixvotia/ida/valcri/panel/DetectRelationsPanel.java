package se.ixvotia.ida.valcri.panel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.AbstractOWLWizardPanel;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

import se.ixvotia.ida.repose.util.ELDebugger;
import se.ixvotia.ida.repose.util.MyLink;
import se.ixvotia.ida.repose.util.ValidationPanel;
import se.ixvotia.ida.repose.util.setOperator;

public class DetectRelationsPanel extends AbstractOWLWizardPanel {

	/** Instructions shown to the user */
	public static final String INSTRUCTIONS = "Select correct subsumption relations by clicking one concept in the Source set and one concept in the Target set. Confirm by clicking Validate";

	/** Identifier of the panel */
	public static final String ID = "DETECT_RELATIONS_PANEL";

	/** The associated validation panel */
	private ValidationPanel validationPanel;

	/** List of all the links to validate */
	private Set<MyLink> linksToValidate;

	private OWLOntologyManager manager;
	private OWLDataFactory factory;
	private OWLReasoner reasoner;

	/** Debugger used to compute the missing relations and their repairs */
	private ELDebugger debugManager;

	private OWLOntology ontology;

	/** Currently displayed missing relations */
	private Set<MyLink> currentMissingRelations = new HashSet<MyLink>();

	/**
	 * Constructor
	 */
	public DetectRelationsPanel(OWLEditorKit editorKit) {
		super(ID, "Detect new relations", editorKit);
		debugManager = new ELDebugger(editorKit);
		ontology = editorKit.getOWLModelManager().getActiveOntology();
		reasoner = editorKit.getOWLModelManager().getReasoner();
		manager = ontology.getOWLOntologyManager();
		factory = manager.getOWLDataFactory();
	}

	@Override
	protected void createUI(final JComponent parent) {
		setInstructions(INSTRUCTIONS);


		JButton but = new JButton("Next iteration...");
		but.addActionListener(e -> {
			try {				
				nextIterationSetup();
			} catch (IOException e1) {
				e1.printStackTrace();
			}			
		});

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(but, BorderLayout.EAST);

		JPanel holderPanel = new JPanel(new GridBagLayout());

		Insets insets = new Insets(0, 0, 0, 0);


		validationPanel = new ValidationPanel(getOWLEditorKit(), parent);
		holderPanel.add(validationPanel, new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		parent.setLayout(new BorderLayout());
		parent.add(holderPanel, BorderLayout.NORTH);
		parent.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Creates a bold label with the given text.
	 *
	 * @param text
	 *            The text of the label.
	 * @return A bold label.
	 */
	private JLabel createLabel(final String text) {
		final JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	@Override
	public void aboutToDisplayPanel() {
		super.aboutToDisplayPanel();
		updateState();
		OWLClass createdClass = ((AddConceptWizard) getWizard()).getCreatedClass();
		Set<OWLClass> parents = ((AddConceptWizard) getWizard()).getConceptParents();

		// So let's create the subsumption relations we need to fix
		linksToValidate = new HashSet<MyLink>();
		currentMissingRelations = new HashSet<MyLink>();
		for (OWLClass c : parents) {
			MyLink link = MyLink.fromString(getOWLEditorKit(), createdClass, c, ontology, reasoner);
			linksToValidate.add(link);

			currentMissingRelations.add(link);

			link.setIsRepaired(false);
			link.addValidatedRelation(link);
		}
		
		Set<MyLink> relationsToRemove = debugManager.getRedundantRelations(currentMissingRelations);
		currentMissingRelations.removeAll(relationsToRemove);

		currentMissingRelations = debugManager.getSourceandTargetSet(currentMissingRelations);

		validationPanel.setLinksToValidate(new ArrayList<MyLink>(currentMissingRelations));
	}

	private void updateState() {
		getWizard().setNextFinishButtonEnabled(true);
	}

	/**
	 * Method describing the next panel that should be displayed, which is the
	 * panel for adding instances.
	 */
	@Override
	public Object getNextPanelDescriptor() {
		return "ADD_INSTANCES_PANEL";
	}

	/**
	 * Runs one debugging iteration and displays its result.
	 * @throws IOException can be thrown when the debugger is called
	 */
	public void nextIterationSetup() throws IOException {
		
		validationPanel.clearScene();
		Set<MyLink> solution = debugManager.repairMultipleIsA(currentMissingRelations);
		System.out.println("Solution is: " + solution);

		
		//The solution computed during the precomputed steps can actually already be entailed by 
		//other relations added by the user in the current iteration
		//I therefore need to exclude these relations from the solution	
		Set<MyLink> actualMissing = new HashSet<MyLink>();
		for(MyLink i : currentMissingRelations) {
			if(i.isMissingRelation()) {
				actualMissing.add(i);
			}
		}		
		currentMissingRelations = actualMissing;	
		
		System.out.println("Missing are: " + currentMissingRelations);

		//For now the algorithm stops as soon as the solution set matches the checked relations
		if(!setOperator.checkEqual(currentMissingRelations, solution)) {
			currentMissingRelations = solution;

			Set<OWLSubClassOfAxiom> missing = new HashSet<OWLSubClassOfAxiom>();
			for(MyLink i : currentMissingRelations) {
				i.addValidatedRelation(i);
				missing.add(i.getOWLSubClassOfAxiom());
			}
		
			//Make sure to add the relations to the ontology
			manager.addAxioms(ontology, new HashSet<OWLAxiom>(missing));
			reasoner.flush();
			System.out.println("Unsatisfiable are: " + reasoner.getUnsatisfiableClasses().getSize() + " " + reasoner.getUnsatisfiableClasses());

			//Display the solution

			currentMissingRelations = debugManager.getSourceandTargetSet(currentMissingRelations);	
			validationPanel.setLinksToValidate(new ArrayList<MyLink>(currentMissingRelations));
			validationPanel.updatePanels();			
			validate();
			repaint();
		} else {
			System.err.println(solution);
			// the solution is final: its relations are added to the ontology
			for(MyLink i : solution) {
				manager.addAxiom(ontology, i.getOWLSubClassOfAxiom());
			}
			reasoner.flush();
		}
	}
}
