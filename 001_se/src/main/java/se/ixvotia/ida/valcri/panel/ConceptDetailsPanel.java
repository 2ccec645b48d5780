/*
 * First wizard page, where the user enters a concept name and chooses its super-concepts. Next
 * stays enabled only while the name field holds non-blank text. When the page is hidden, the name
 * becomes an OWLClass, either as a full IRI or as a fragment of the ontology's IRI, and the
 * parents chosen in the search field are stored. The wizard and later pages read both values
 * through the getters. The page adds no axioms itself; it only gets the class object from the data
 * factory.
 */
package se.ixvotia.ida.valcri.panel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.protege.editor.core.ui.util.AugmentedJTextField;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.AbstractOWLWizardPanel;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;

public class ConceptDetailsPanel extends AbstractOWLWizardPanel {

	public static final String INSTRUCTIONS = "Please specify the information related to the concept you "
			+ "want to add.  \n\n"
			+ "This includes:  the new concept's name as well as its super-concepts.";

	public static final String ID = "CONCEPT_DETAILS_PANEL";

	private OWLClass createdClass;
	private AugmentedJTextField conceptNameField;
	private MyEntitySearchField conceptParentField;
	private Set<OWLClass> classParents;

	public ConceptDetailsPanel(OWLEditorKit editorKit) {
		super(ID, "Concept details", editorKit);
	}

	@Override
	protected void createUI(JComponent parent) {
		setInstructions(INSTRUCTIONS);

		// Aggregate components here
		conceptNameField = new AugmentedJTextField("Enter concept name");
		// Insert and remove events re-check the Next button; changedUpdate only reports attribute
		// changes, so it is ignored.
		conceptNameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				// noop
			}

			public void insertUpdate(DocumentEvent e) {
				updateState();
			}

			public void removeUpdate(DocumentEvent e) {
				updateState();
			}
		});

		JPanel holderPanel = new JPanel(new GridBagLayout());

		// OWL Entity Finder for the entities added as the parents of the new concept.
		conceptParentField = new MyEntitySearchField(holderPanel, getOWLEditorKit());
		// When the search field fires an action, only its highlighted text is kept in the field.
		conceptParentField.addActionListener(e -> {
			String selected = conceptParentField.getSelectedText();
			conceptParentField.setText(selected);
			conceptParentField.repaint();
		});

		Insets insets = new Insets(0, 0, 0, 0);
		holderPanel.add(createLabel("Concept name"), new GridBagConstraints(0, 0, 1, 1, 100d, 100d, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		holderPanel.add(conceptNameField, new GridBagConstraints(0, 1, 1, 1, 100d, 100d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		Insets superConceptsInsets = new Insets(0, 0, 0, 0);
		// ipady of 5 adds vertical padding to the super-concepts label only.
		holderPanel.add(createLabel("Super-concepts "), new GridBagConstraints(0, 2, 1, 1, 100d, 100d, GridBagConstraints.WEST, GridBagConstraints.NONE, superConceptsInsets, 0, 5));
		holderPanel.add(conceptParentField, new GridBagConstraints(0, 3, 1, 1, 100d, 100d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, superConceptsInsets, 0, 0));
		parent.setLayout(new BorderLayout());
		parent.add(holderPanel, BorderLayout.NORTH);
	}

	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	private void updateState() {
		// For example, "   " trims to empty and disables Next, while " Car " enables it. The
		// untrimmed text is what aboutToHidePanel turns into an IRI.
		getWizard().setNextFinishButtonEnabled(!conceptNameField.getText().trim().isEmpty());
	}

	@Override
	public void aboutToDisplayPanel() {
		super.aboutToDisplayPanel();
		// Re-checks the field whenever the page is shown again, so a name kept from an earlier
		// visit keeps Next enabled.
		updateState();
	}

	@Override
	public Object getNextPanelDescriptor() {
		return "DETECT_RELATIONS_PANEL";
	}

	@Override
	public void aboutToHidePanel() {
		super.aboutToHidePanel();
		// Lastly, let us obtain the concept name fetched and see if it is a valid URI. If so, let us 
		// Create the class using the URI.

		String name = conceptNameField.getText();
		OWLOntology ontology = getOWLEditorKit().getOWLModelManager().getActiveOntology();		
		OWLDataFactory owlDataFactory = ontology.getOWLOntologyManager().getOWLDataFactory();			

		// A name that parses as an absolute URI, that is one with a scheme, becomes the class IRI
		// unchanged. A bare name such as Car is not absolute and goes to the else branch.
		if (isValidURI()) {  			
			createdClass = owlDataFactory.getOWLClass(IRI.create(name));			
		} 
		// Otherwise we will consider the ontology's IRI (its document's IRI if it has none) as namespace and use the input concept name as fragment.
		else {
			// Car becomes the ontology IRI followed by "#Car". For an anonymous ontology,
			// Optional.or falls back to the IRI of the document it was loaded from.
			createdClass = owlDataFactory.getOWLClass(IRI.create(ontology.getOntologyID().getOntologyIRI().or(ontology.getOWLOntologyManager().getOntologyDocumentIRI(ontology)).toString() + "#" + name));
		}

		// Called on every hide, so the parents and the created class always match the field's
		// latest state.
		classParents = conceptParentField.getAddedParents();		
	}

	// Validating the correctness of the input URI.
	private boolean isValidURI() {
		URI conceptURI = null;
		try {
			String conceptTxt = conceptNameField.getText();
			// Null text returns false.
			if (conceptTxt == null) {
				return false;
			}
			// Car parses as a relative URI, so the check below returns false. Red Car throws
			// URISyntaxException and also ends in false.
			conceptURI = new URI(conceptTxt);
			return conceptURI.isAbsolute();
		} catch (URISyntaxException e) {
		}
		return false;
	}

	/**
	 * Package-private, so only classes in this package, the wizard among them, can read it.
	 */
	OWLClass getCreatedClass() {
		return createdClass;
	}

	public Set<OWLClass> getClassParents() {
		return classParents;
	}
}
