package se.ixvotia.ida.valcri.panel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.AbstractOWLWizardPanel;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.search.EntitySearcher;

public class AddInstancesPanel extends AbstractOWLWizardPanel implements ListSelectionListener { 	

	public static final String INSTRUCTIONS = "Select relevant instances for the new concept";
	public static final String ID = "ADD_INSTANCES_PANEL";

	private JList<String> instancesForConcept, addedInstanceList, instancesFromSearch;
	private JPanel searchPanel;
	private InstanceEntityFinderField entityFinder;
	private Set<OWLNamedIndividual> instancesToAdd;
	private JTabbedPane tabbedPanel;
	private JButton button;
	private DefaultListModel<String> selectedModel, addedModel, searchModel;
	private OWLOntologyManager manager;
	private OWLDataFactory factory; 
	private OWLOntology ontology;
	private OWLReasoner reasoner;
	private HashMap<String, OWLNamedIndividual> labelToObjectMap = new HashMap<>();

	public AddInstancesPanel(OWLEditorKit editorKit) {
		super(ID, "Add instances", editorKit);

		System.err.println("First this");
		ontology = editorKit.getOWLModelManager().getActiveOntology();
		reasoner = editorKit.getOWLModelManager().getReasoner();
		manager = ontology.getOWLOntologyManager();
		factory = manager.getOWLDataFactory();

		instancesToAdd = new HashSet<>();
	}

	@Override
	protected void createUI(JComponent parent) {		
		setInstructions(INSTRUCTIONS);

		Insets insets = new Insets(0, 0, 0, 0);
		// Model for the list containing the instances of the super-concepts.
		selectedModel = new DefaultListModel<String>();
		tabbedPanel = new JTabbedPane();

		// List containing the instances of the super-concepts of the intended concept.
		instancesForConcept = new JList<String>();
		instancesForConcept.setModel(selectedModel);
		instancesForConcept.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		instancesForConcept.addListSelectionListener(this);

		addedModel = new DefaultListModel<>();

		// The JList that will contain the instances for the newly created concept.
		addedInstanceList = new JList<String>();		
		addedInstanceList.setModel(addedModel);
		addedInstanceList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Button to add the instances from one of the previous JLists
		// and add them to the one list representing the instances of the newly created concept.
		button = new JButton(">>");
		button.addActionListener(new AddInstanceListener());

		// Model containing the the results from the OWLEntityFinder
		searchModel = new DefaultListModel<>();		
		instancesFromSearch = new JList<>();
		instancesFromSearch.setModel(searchModel);
		instancesFromSearch.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		instancesFromSearch.addListSelectionListener(this);
		entityFinder = new InstanceEntityFinderField(parent, getOWLEditorKit(), instancesFromSearch, this);

		// A panel where the entity finder will exist, as well as the search results.
		searchPanel = new JPanel(new GridBagLayout());
		searchPanel.add(entityFinder, new GridBagConstraints(0, 0, 1, 1, 100.0, 20.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		searchPanel.add(instancesFromSearch, new GridBagConstraints(0, 1, 1, 1, 300.0, 200.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
				
		JPanel holderPanel = new JPanel(new GridBagLayout());

		// The panel containing the list with the newly added instances to the concept.
		JScrollPane listPanel = new JScrollPane(addedInstanceList);

		// Adding the tabs to the tabbed panel.
		tabbedPanel.addTab("Super-concepts instances", new JScrollPane(instancesForConcept));
		tabbedPanel.addTab("Search instances", new JScrollPane(searchPanel));

		// Lastly, defining the positions of the JList components.
		holderPanel.add(tabbedPanel, new GridBagConstraints(0, 0, 3, 3, 300.0, 200.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));		
		holderPanel.add(button, new GridBagConstraints(1, 3, 1, 1, 10.0, 10.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		holderPanel.add(new JLabel("Added instances:"), new GridBagConstraints(0, 4, 1, 1, 300.0, 200.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));		
		holderPanel.add(listPanel, new GridBagConstraints(0, 5, 3, 3, 300.0, 200.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		parent.setLayout(new BorderLayout());

		parent.add(holderPanel, BorderLayout.NORTH);
	}

	@Override
	public void aboutToDisplayPanel() {
		super.aboutToDisplayPanel();
		updateState();
		OWLClass createdClass = ((AddConceptWizard) getWizard()).getCreatedClass();

		// Obtain the instances of the parent classes of the concept you wish to add.
		setParentInstances(); 

		selectedModel.clear();
		for (String s : labelToObjectMap.keySet()) {
			selectedModel.addElement(s);
		}

		instancesForConcept.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		instancesFromSearch.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		instancesFromSearch.repaint();
		instancesFromSearch.validate();
		
		instancesForConcept.repaint();
		instancesForConcept.validate();
		
		tabbedPanel.repaint();
		tabbedPanel.validate();
		
		this.repaint();
		this.validate();
	}

	private void updateState() {
		getWizard().setNextFinishButtonEnabled(true);
	}

	@Override
	public Object getNextPanelDescriptor() {
		return "SUMMARY_PANEL";
	}

	/**
	 * This method will map the labels of the available instances of the direct parents of the newly
	 * created concept to the instances themselves.
	 */
	public void setParentInstances() {
		Set<OWLNamedIndividual> result = new HashSet<>();		
		OWLClass createdClass = ((AddConceptWizard) getWizard()).getCreatedClass();
		// Obtain the available instances of the parents of the created concept.
		reasoner.flush();
		Set<OWLClass> parents = reasoner.getSuperClasses(createdClass, true).getFlattened();
		for (OWLClass p : parents) {
			result.addAll(reasoner.getInstances(p, true).getFlattened());
		}
		
		// Map the label of each individual to the individual.
		for (OWLNamedIndividual i : result) {
			String label = getLabel(i);
			labelToObjectMap.put(label, i);
		}
	}

	/**
	 * This method obtains the label of an entity. This being, either an actual label if it has been
	 * defined, or an extraction of the fragment of the entitie's ID.
	 * @param entity The input entity for which to extract the label.
	 * @return The String representing the label of the entity.
	 */
	public String getLabel(OWLEntity entity) {        
		String label = "";          
		int beginInd = entity.toStringID().indexOf("#");        
		OWLAnnotationProperty labelProp = factory.getRDFSLabel();
		// If the entity has a label property defined for it, use that.
		if (! EntitySearcher.getAnnotations(entity, ontology, labelProp).isEmpty()) {
			// Go through each of the labels; the last one is used as the label for the entity.
			for(Iterator<OWLAnnotation> iter = EntitySearcher.getAnnotations(entity, ontology, labelProp).iterator() ; iter.hasNext() ; ) {
				label = ((OWLLiteral) iter.next().getValue()).getLiteral();
			} 
			return label;
		} else {			
			// Otherwise, if no label has been provided, use the fragment part of the ID of the entity.
			label = entity.toStringID().substring(beginInd+1, entity.toStringID().length());
		}   	
		return label;
	}

	public JList<String> getInstancesForConcept() {
		return instancesForConcept;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if(!e.getValueIsAdjusting()){
			if(((JList<?>) e.getSource()).getSelectedIndex() == -1)
				button.setEnabled(false);
			else
				button.setEnabled(true);
		}
	}

	/**
	 * This listener will first obtain the indeX of the selected elements, and proceed to
	 * update the data structures accordingly.
	 *
	 */
	class AddInstanceListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {	
			JList activeList;
			
			if (tabbedPanel.getSelectedIndex() == 0) {
				activeList = instancesForConcept;
			} else {
				activeList = instancesFromSearch;
			}
			
			activeList.repaint();
			DefaultListModel<String> model = (DefaultListModel) activeList.getModel();

			// Let us obtain the selected indices, and the elements stored in them.
			for (int index : activeList.getSelectedIndices()) {
				System.out.println("Getting the selected: " + model.getElementAt(index));
				OWLNamedIndividual ind = labelToObjectMap.get(model.getElementAt(index));
				System.out.println("Individual here:" + ind);
				
				// Add it to the list of instances to add.
				if (! instancesToAdd.contains(ind)) {
					instancesToAdd.add(ind);
					// Adding the instance to the list triggering the creation of the new concept.
					addedModel.addElement(model.getElementAt(index));
					// Adds the individual to the defined newly created concept.
					OWLClassAssertionAxiom indAxiom = factory.getOWLClassAssertionAxiom(((AddConceptWizard) getWizard()).getCreatedClass(), ind);
					manager.addAxiom(ontology, indAxiom);
				}			
			}
			
			addedInstanceList.repaint();
			addedInstanceList.validate();
			tabbedPanel.repaint();
			tabbedPanel.validate();
		}
	}

	/**
	 * Returns the OWLNamedIndividuals added as instances of the newly created concept.
	 */
	public Set<OWLNamedIndividual> getAddedInstances() {
		return instancesToAdd;
	}

	public HashMap<String, OWLNamedIndividual> getLabelToObjectMap() {
		return labelToObjectMap;
	}
}
