/*
 * Runs a dialog that lets the user add one element to an attack tree: a tree editor sits on the
 * left, "New" and "Other" panels on the right, and a search result table below. A chosen table row
 * or tree item is fetched from the current repository on a SwingWorker and handed to the action;
 * the And and Or buttons instead build a gate on the parent editor's model. The importFromTable
 * flag records which of the two selections counts, and configureButtons re-derives every button's
 * enabled state and the default button after each focus, text, click or tree event. openDialog
 * must run before any user interaction, since it sets the parent and action that configureButtons,
 * the gate buttons and close dereference.
 */
package se.ixvotia.ida.goat.plugins.attacktree.editors;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.ixvotia.ida.goat.actions.ResourceTemplateAction;
import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.core.TreeEditor;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.search.SearchResultPanel;
import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SVRSDialog;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.plugins.attacktree.models.And;
import se.ixvotia.ida.goat.plugins.attacktree.models.Or;
import se.ixvotia.ida.goat.ui.AutoCloseDialog;

/** Implementation of threat window. Constructed as a singleton. */
public class ImportThreatWindow extends AutoCloseDialog {
	
    /**
     * Repository the current tree was built from; openDialog compares it with Repository.current()
     * to decide whether the tree must be rebuilt.
     */
    private Repository currentRepository;
    /**
     * Set on every openDialog call; supplies the model for new gates and the window restored by
     * close.
     */
    private ATGraphEditor parent;
    /**
     * Set on every openDialog call; decides which buttons are enabled and receives and fires the
     * chosen resource.
     */
    private ResourceTemplateAction action;
    
    /**
     * Replaced when the repository changes, and each replacement must get the focus listener
     * registered again.
     */
    private TreeEditor tree;
	private JTextField jNameField;
	private JButton newActivityButton;
	private JButton cancelButton;
	private JButton importButton;
	/**
	 * One listener instance serves both focus and document events, and every event funnels into
	 * configureButtons.
	 */
	private ButtonConfigurationListener buttonConfigurationListener = new ButtonConfigurationListener();
    private JButton newAndButton;
    private JButton newOrButton;
	private JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	/**
	 * Static and shared across openings; the filter answers false for results of type "threat" and
	 * true for every other type.
	 */
	private static SearchResultPanel searchResultPanel = new SearchResultPanel(null) {
		@Override
		public boolean filterResult(SingleSearchResult singleResult) {
			if(singleResult.getResultType().equals("threat")) return false;
			else return true;
		}
	};
	/**
	 * True when the last selection came from the search table, false when it came from the tree;
	 * importSelectedItem reads it to pick the source and resets it.
	 */
	private boolean importFromTable = false;

	private static ImportThreatWindow _instance = null;
	
	/**
	 * Built on first call and reused afterwards, so the tree and search panel carry over between
	 * openings.
	 */
	public static ImportThreatWindow instance() {
		if(_instance == null) {
			_instance = new ImportThreatWindow();
		}
		return _instance;
	}
	
	/**
	 * Builds the tree from the current repository and listens to its search field's focus so the
	 * default button tracks it, then lays out the window.
	 */
	private ImportThreatWindow() {
        super(null, "Add attack tree element", null);
        currentRepository = Repository.current();
        tree = ImportThreatEditorFactory.instance().createEditor();        
        tree.getSearchField().addFocusListener(buttonConfigurationListener);
        initializeGUI();
	}
	
	/** Opens up the dialog window in the context of an attack tree editor 
	 * @param parent The parent of the library window
	 * @param action The action whose resource target will be added to the attack tree
	 */
	public void openDialog(ATGraphEditor parent, ResourceTemplateAction action) {
		this.parent = parent;
		this.action = action;
		searchResultPanel.refreshObservers(); //In case current repository has changed
		
		// When the repository has changed since the tree was built, the old tree's model is closed
		// before a fresh editor is created from the new repository.
		if(!currentRepository.equals(Repository.current())) {
			//Repository has changed. Must open a new editor from other repo
			currentRepository = Repository.current();
			tree.closeModel();
			tree = ImportThreatEditorFactory.instance().createEditor();
			tree.getSearchField().addFocusListener(buttonConfigurationListener);
		}
        tree.openModel(null);
		// Acts as the tree's parent so tree events return here: updates reconfigure buttons, and
		// any command makes the tree the selection source and clears the table row, while an
		// OpenCommand imports at once.
		AbstractEditor editor = new AbstractEditor() {
			@Override public void closeModel() {}
			@Override public Model getModel() {return null;}
			@Override public void openModel(Resource element) {}
			@Override public void update(Observable o, Object arg) { configureButtons();}
            @Override
            public void receiveCommand(Command command) {
                importFromTable = false;
                searchResultPanel.clearSelectedRow();
                configureButtons();
                if (command instanceof OpenCommand){
                    importSelectedItem();
                }
            }
        }; 
		tree.setParent(editor);
		// Set on every opening because the tree panel may have been replaced above.
		split.setLeftComponent(tree.getPanel());
		// Run before showing so the enabled states match the new action.
		configureButtons();
		setVisible(true);
	}
	
	/** Method for controlling the behavior of buttons. Makes sure that only valid buttons are enabled at
	 *  any given time */
	private void configureButtons() {
	    // New activity needs both an action that accepts SecurityActivity and a non-empty name.
	    newActivityButton.setEnabled(action.isAcceptableResourceType(SecurityActivity.class) &&
                                     !jNameField.getText().isEmpty());
	    // Import is enabled when either the table or the tree has a selection.
	    if(searchResultPanel.getCurrentSelectedResult()==null &&
	       tree.getSelected() == null) {
	        importButton.setEnabled(false);
	    } else {
	        importButton.setEnabled(true);
	    }
		newAndButton.setEnabled(action.isAcceptableResourceType(And.class));
        newOrButton.setEnabled(action.isAcceptableResourceType(Or.class));

	    //Set the default button
	    JButton defaultButton;
	    // Example: with the search field focused there is no default button, so Enter stays with
	    // the field; name field focused holding "x" gives New activity; nothing selected gives
	    // Cancel; otherwise Import.
	    if(tree.getSearchField().hasFocus()) {
	        defaultButton = null;	        
	    } else if (jNameField.hasFocus() && !jNameField.getText().isEmpty()) {
	        defaultButton = newActivityButton;
	    } else if (searchResultPanel.getCurrentSelectedResult()==null &&
               tree.getSelected() == null){
	        defaultButton = cancelButton;
	    } else {
	        defaultButton = importButton;
	    }
        SwingUtilities.getRootPane(getContentPane()).setDefaultButton(defaultButton);
	}
	
	/** Initialize the GUI */
	private void initializeGUI() {
		setTitle("Add to AttackTree");
		// The 500 by 500 preferred size is what pack uses later.
		setBounds(100, 20, 500, 500);
		setPreferredSize(new Dimension(500,500));
		
		split.setBorder(BorderFactory.createEmptyBorder());
		
		//NEW PANEL
		JPanel opPanel = new JPanel();
		opPanel.setLayout(new GridBagLayout());
		
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridBagLayout());	
		newPanel.setBorder(BorderFactory.createTitledBorder("New"));
		
		JLabel label = new JLabel("Name:");
		// Label column has no weight; the field in column 1 has weightx 1 so it takes the extra
		// width.
		newPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.NONE, new Insets(5,10,5,0), 0, 0));
        
		jNameField = new JTextField();
		newPanel.add(jNameField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
		                                                GridBagConstraints.HORIZONTAL, new Insets(5,10,5,10), 0, 0));
		
		JPanel newButtons = new JPanel();
		newButtons.setLayout(new FlowLayout(FlowLayout.RIGHT,10,5));
	    newActivityButton = new JButton("New activity");
	    newActivityButton.setEnabled(false);
	    newActivityButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the field fires the document listener, which disables New activity
                // again.
                String name = jNameField.getText();
                jNameField.setText("");
                
                if(name!=null && !name.isEmpty()) {
                SecurityActivity activity = new SecurityActivity();
                activity.setTitle(name);
                }
                
                // Moves focus off the name field so the default button no longer resolves to New
                // activity.
                getContentPane().requestFocusInWindow();
                configureButtons();
            }        
	    });
	    newButtons.add(newActivityButton);
	    jNameField.addFocusListener(buttonConfigurationListener);
	    jNameField.getDocument().addDocumentListener(buttonConfigurationListener);
	    // Spans both columns so the button row sits under label and field, aligned to the right.
	    newPanel.add(newButtons, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.SOUTHEAST,
	                                                    GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
	    
	    //OTHER PANEL
		JPanel otherPanel = new JPanel();
		otherPanel.setBorder(BorderFactory.createTitledBorder("Other"));
		
		newAndButton = new JButton("New And Gate");
		newAndButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The gate is built on the attack tree editor's model, given to the action, fired
                // with this event, and the dialog closes.
                And node = new And(parent.getModel());
                action.addResource(node);
                action.actionPerformed(e);
                close();
            }
            
		});
		otherPanel.add(newAndButton);
		
		newOrButton = new JButton("New Or Gate");
		newOrButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same sequence as the And button, with an Or gate.
                Or node = new Or(parent.getModel());
                action.addResource(node);
                action.actionPerformed(e);
                close();
            }
            
        });
        otherPanel.add(newOrButton);
        
        //add "New" and "Other" panels
        opPanel.add(newPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
		opPanel.add(otherPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTH,
		                                               GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
	
		//Add filler panel
		opPanel.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTH,
		                                                 GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		
		split.setRightComponent(opPanel);
		
		//BUTTON PANEL
		JPanel buttonPanel = new JPanel();		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
	    
	    importButton = new JButton("Import selected");
	    importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importSelectedItem();
            }
        });
	    buttonPanel.add(importButton);
	    
	    //CANCEL BUTTON
	    cancelButton = new JButton("Cancel");
	    cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
	    buttonPanel.add(cancelButton);
	    
	    // Clears any earlier selection in the shared panel and allows only one row, so one result
	    // is imported at a time.
	    searchResultPanel.setCurrentSelectedResult(null);
	    searchResultPanel.getResultsTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    MouseListener mouseListener = new MouseListener() {
            @Override public void mouseReleased(MouseEvent e) {}
            @Override public void mousePressed(MouseEvent e) {}
            @Override public void mouseExited(MouseEvent e) {}
            @Override public void mouseEntered(MouseEvent e) {}
            @Override
            public void mouseClicked(MouseEvent e) {
                // Marks the table as the source and clears the tree selection so only one
                // selection counts; a double click imports directly.
                importFromTable = true;
                tree.clearSelectedItem();
                configureButtons();
                if (e.getClickCount() == 2){
                    importSelectedItem();
                }
            }
        };
	    searchResultPanel.getResultsTable().addMouseListener(mouseListener);
        searchResultPanel.setBorder(BorderFactory.createEmptyBorder());

	    // Upper part holds the tree and options split, lower part the search results; the divider
	    // starts at 230 pixels.
	    JSplitPane bottomSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, split, searchResultPanel);
	    bottomSplit.setBorder(BorderFactory.createEmptyBorder());
	    bottomSplit.setDividerLocation(230);
		//SUMMARY
	    Container jContentPane = new JPanel();
		jContentPane.setLayout(new GridBagLayout());
		
		// Rows run 0 for the splits (the only row with vertical weight), 1 for the separator and 2
		// for the buttons.
		int row = 0;
		jContentPane.add(bottomSplit, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.NORTH,
		                                                     GridBagConstraints.BOTH, new Insets(10, 10, 10, 0), 0, 0));
		jContentPane.add(new JSeparator(JSeparator.HORIZONTAL), new GridBagConstraints(0, row++, 1, 1,
		                                                                               1, 0, GridBagConstraints.NORTH,
		                                                                               GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jContentPane.add(buttonPanel, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.SOUTHEAST,
		                                                     GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		setContentPane(jContentPane);
		pack();
		
		jNameField.requestFocusInWindow();
		// Placed after pack so the split has a size to take half of.
		split.setDividerLocation(0.5);
	}
	
	
    /**
     * Resolves a ModelID from the table result's UUID and version or from the tree selection, then
     * downloads it in the background behind a progress dialog.
     */
    private void importSelectedItem() {
        ModelID selectedModelID = null;
        if (importFromTable){
            SingleSearchResult singleResult = searchResultPanel.getCurrentSelectedResult();
            selectedModelID = ModelID.fromString(singleResult.getResultUUID(), singleResult.getResultVersion());
            importFromTable = false;
        }
        else{
            selectedModelID = tree.getSelected().getIdentifier();
        }
        if(selectedModelID != null) {
            final ModelID resourceID = selectedModelID;
            SVRSDialog.instance().open("Downloading", "Downloading ...");
            
            // doInBackground fetches off the event thread; done runs back on the event thread,
            // where touching the dialog is allowed.
            SwingWorker<Object, Void> worker = new SwingWorker<Object, Void>() {
                @Override
                protected Object doInBackground() throws Exception {
                    return Repository.current().get(resourceID);
                }
        
                @Override
                public void done() {
                    // When the download fails, resource stays null, the error dialog shows the
                    // cause, and processResource then does nothing.
                    Resource resource = null;
                    try {
                        resource = (Resource) get();
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                        JOptionPane.showMessageDialog(ImportThreatWindow.this, "The element could not be downloaded: " + e.getCause(),
                                "Downloading", JOptionPane.ERROR_MESSAGE);
                    }
                    
                    processResource(resource);
                    // The progress dialog closes in every case, after the resource has been
                    // processed.
                    SVRSDialog.instance().close();
                }
            };
            worker.execute();    
        }

    }

    /**
     * A Model is swapped for the core element the repository maps to its identifier; only a
     * non-null result of a type the action accepts is added and fired with a null event, and
     * otherwise the dialog stays open.
     */
    private void processResource(Resource resource) {
        if(resource instanceof Model) {
            resource = Repository.current().getCoreElementFor(resource.getIdentifier());
        }
        if(resource != null && action.isAcceptableResourceType(resource.getClass())) {
            action.addResource(resource);
            action.actionPerformed(null);
            close();
        }
                    
    }	
	/** Close window and reset all actions */
	private void close() {
		// Gives the attack tree editor's window back its enabled and focusable state.
		parent.getWindow().setEnabled(true);
		parent.getWindow().setFocusable(true);
		// Closing the tree model and clearing the table row makes the next opening start with no
		// selection.
		tree.closeModel();
		searchResultPanel.clearSelectedRow();
		dispose();
		setVisible(false);
	}
	
	
	/** Reconfigures the buttons on focus and text changes */
	private class ButtonConfigurationListener implements FocusListener, DocumentListener {
		@Override
		public void focusGained(FocusEvent e) {
			configureButtons();
		}
		@Override
		public void focusLost(FocusEvent e) {
			configureButtons();
		}
		
		/**
		 * Insert and remove cover typing in the name field, changedUpdate covers attribute
		 * changes, so every edit re-checks the New activity button.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
			configureButtons();			
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			configureButtons();			
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			configureButtons();			
		}
	}
}
