/*
 * A singleton dialog that picks an element to add to a VCG graph, either from a repository tree,
 * from a shared search-result table, or as a new conjunction node. openDialog binds the calling
 * graph editor and a ResourceTemplateAction, rebuilds the tree when the current repository has
 * changed, and shows the window. An import resolves a ModelID from the source last used, downloads
 * the resource on a SwingWorker, swaps a Model for its core element, and hands the result to the
 * action only if the action accepts its type. configureButtons recomputes enabled states and the
 * default button after each focus, text or selection change.
 */
package se.ixvotia.ida.goat.plugins.vcg.editors;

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
import javax.swing.SwingConstants;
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
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.plugins.vcg.models.ConjunctionNode;
import se.ixvotia.ida.goat.ui.AutoCloseDialog;

public class ImportCauseWindow extends AutoCloseDialog {
	/**
	 * The repository the tree was built from. openDialog compares it with Repository.current() and
	 * rebuilds the tree when they differ.
	 */
	private Repository currentRepository;
	/**
	 * Set on every openDialog. close() uses it to restore the window, and the conjunction button
	 * takes its model from it.
	 */
	private VCGGraphEditor parent;
	/**
	 * Set on every openDialog. It decides which resource types are acceptable and receives the
	 * chosen resource.
	 */
	private ResourceTemplateAction action;

	private JTextField jNameField;

	private TreeEditor tree;
	private JButton newCauseButton, importButton, cancelButton, newVulnButton,
			newConjunctionButton;

	private JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	/**
	 * One shared listener, registered on the tree search field and on the name field, so any focus
	 * or text change reruns configureButtons.
	 */
	private ButtonConfigurationListener buttonConfigurationListener = new ButtonConfigurationListener();

	private static SearchResultPanel searchResultPanel = new SearchResultPanel(
			null) {
		@Override
		public boolean filterResult(SingleSearchResult singleResult) {
			// True for results that are neither causes nor vulnerabilities
			if (singleResult.getResultType().equals("cause")
					|| singleResult.getResultType().equals("vulnerability"))
				return false;
			return true;
		}
	};

	/**
	 * True when the last selection came from the search table and false when it came from the
	 * tree. importSelectedItem reads it to pick its source. A table import resets it, and so does
	 * any command from the tree.
	 */
	private boolean importFromTable = false;

	private static ImportCauseWindow _instance = null;

	public static ImportCauseWindow instance() {
		if (_instance == null)
			_instance = new ImportCauseWindow();
		return _instance;
	}

	private ImportCauseWindow() {
		super(null, "Add VCG element", null);

		currentRepository = Repository.current();

		tree = ImportCauseEditorFactory.instance().createEditor();
		
		initializeGUI();
	}

	public void openDialog(VCGGraphEditor parent, ResourceTemplateAction action) {
		this.parent = parent;
		this.action = action;
		searchResultPanel.refreshObservers();

		// On a repository change the old tree is closed and replaced. The focus listener is added
		// again because the new tree has a new search field.
		if (!currentRepository.equals(Repository.current())) {
			currentRepository = Repository.current();
			tree.closeModel();
			tree = ImportCauseEditorFactory.instance().createEditor();
			tree.getSearchField().addFocusListener(buttonConfigurationListener);
		}

		tree.openModel(null);

		AbstractEditor editor = new AbstractEditor() {
			@Override
			public void closeModel() {
			}

			@Override
			public void openModel(Resource element) {
			}

			@Override
			public void receiveCommand(Command command) {
				importFromTable = false;
				searchResultPanel.clearSelectedRow();
				configureButtons();

				if (command instanceof OpenCommand)
					importSelectedItem();
			}

			@Override
			public void update(Observable o, Object arg) {
				configureButtons();
			}

			@Override
			public Model getModel() {
				return null;
			}
		};

		tree.setParent(editor);
		
		searchResultPanel.clearSelectedRow();

		// The left side is set on every open because the tree object may have been replaced above.
		split.setLeftComponent(tree.getPanel());

		configureButtons();

		setVisible(true);
	}

	private void configureButtons() {
		// The new-cause and new-vulnerability buttons need both an acceptable type and a non-empty
		// name.
		newCauseButton.setEnabled(action
				.isAcceptableResourceType(Cause.class)
				&& !jNameField.getText().isEmpty());

		newVulnButton
				.setEnabled(action
						.isAcceptableResourceType(Vulnerability.class)
						&& !jNameField.getText().isEmpty());

		// Import is enabled when either the table or the tree has a selection.
		if (searchResultPanel.getCurrentSelectedResult() == null && tree.getSelected() == null)
			importButton.setEnabled(false);
		else
			importButton.setEnabled(true);

		newConjunctionButton.setEnabled(action
				.isAcceptableResourceType(ConjunctionNode.class));

		// If the search field has focus make sure button focus is removed ->
		// Prevents enter from triggering a button
		// Otherwise set default button focus
		JButton defaultButton;
		// The default button, which Enter triggers, is chosen in order: none while the search
		// field has focus; New cause when the name field has focus and text; Cancel when nothing
		// is selected; otherwise Import. For example, typing "a" into the focused name field makes
		// Enter press New cause.
		if (tree.getSearchField().hasFocus())
			defaultButton = null;
		else if (jNameField.hasFocus() && !jNameField.getText().isEmpty())
			defaultButton = newCauseButton;
		else if (searchResultPanel.getCurrentSelectedResult() == null && tree.getSelected() == null)
			defaultButton = cancelButton;
		else
			defaultButton = importButton;
		SwingUtilities.getRootPane(getContentPane()).setDefaultButton(defaultButton);
	}

	private void initializeGUI() {
		setTitle("Add to VCG");
		setBounds(100, 20, 500, 500);
		// pack() below sizes the dialog from this preferred size, 500 by 500.
		setPreferredSize(new Dimension(500, 500));

		split.setBorder(BorderFactory.createEmptyBorder());

		// First split panel - right side

		JPanel opPanel = new JPanel();
		opPanel.setLayout(new GridBagLayout());

		// Panel with tools to create new elements
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridBagLayout());
		newPanel.setBorder(BorderFactory.createTitledBorder("New"));

		JLabel label = new JLabel("Name:");
		newPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						5, 10, 5, 0), 0, 0));

		jNameField = new JTextField();
		newPanel.add(jNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 10, 5, 10), 0, 0));

		JPanel newButtons = new JPanel();
		newButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

		newCauseButton = new JButton("New cause");
		newCauseButton.setEnabled(false);
		newCauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String name = jNameField.getText();
				jNameField.setText("");
				if (name != null && name != "") {
					Cause cause = new Cause();
					cause.setTitle(name);
				}
				getContentPane().requestFocusInWindow();
				configureButtons();
			}
		});
		newButtons.add(newCauseButton);

		newVulnButton = new JButton("New vulnerability");
		newVulnButton.setEnabled(false);
		newVulnButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String name = jNameField.getText();
				jNameField.setText("");
				if (name != null && name != "") {
					Vulnerability vuln = new Vulnerability();
					vuln.setTitle(name);
				}
				getContentPane().requestFocusInWindow();
				configureButtons();
			}
		});

		tree.getSearchField().addFocusListener(buttonConfigurationListener);
		jNameField.addFocusListener(buttonConfigurationListener);
		jNameField.getDocument().addDocumentListener(buttonConfigurationListener);

		newButtons.add(newVulnButton);

		newPanel.add(newButtons, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// Panel with tools to create new elements
		JPanel otherPanel = new JPanel();
		otherPanel.setBorder(BorderFactory.createTitledBorder("Other"));

		newConjunctionButton = new JButton("New conjunction");
		newConjunctionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A conjunction node needs no download. It is built on the parent's model, given
				// to the action, the action runs, and the dialog closes.
				ConjunctionNode node = new ConjunctionNode(parent
						.getModel());
				action.addResource(node);
				action.actionPerformed(e);
				close();
			}
		});
		otherPanel.add(newConjunctionButton);

		opPanel.add(newPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		opPanel.add(otherPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// This empty filler has weighty 1.0, so it takes the extra height and keeps the New and
		// Other panels at the top.
		opPanel.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		split.setRightComponent(opPanel);

		// Button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		importButton = new JButton("Import selected");
		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importSelectedItem();
			}
		});
		buttonPanel.add(importButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		buttonPanel.add(cancelButton);

		// Search result table - imports from table on double click
		searchResultPanel.setCurrentSelectedResult(null);
		// Single selection means getCurrentSelectedResult refers to at most one row.
		searchResultPanel.getResultsTable().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		searchResultPanel.getResultsTable().addMouseListener(
				new MouseListener() {
					@Override
					public void mouseReleased(MouseEvent e) {
					}

					@Override
					public void mousePressed(MouseEvent e) {
					}

					@Override
					public void mouseExited(MouseEvent e) {
					}

					@Override
					public void mouseEntered(MouseEvent e) {
					}

					@Override
					public void mouseClicked(MouseEvent e) {
						// The flag is set and the tree selection cleared before reconfiguring, so
						// only the table row counts. A double click imports immediately.
						importFromTable = true;

						tree.clearSelectedItem();
						configureButtons();

						if (e.getClickCount() == 2)
							importSelectedItem();
					}
				});
		searchResultPanel.setBorder(BorderFactory.createEmptyBorder());

		// Split between top and bottom panels
		JSplitPane bottomSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				split, searchResultPanel);
		bottomSplit.setBorder(BorderFactory.createEmptyBorder());
		// The top area, with the tree and creation panels, starts 230 pixels tall.
		bottomSplit.setDividerLocation(230);

		// Fill up
		Container jContentPane = new JPanel();
		jContentPane.setLayout(new GridBagLayout());
		jContentPane.add(bottomSplit, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		jContentPane.add(new JSeparator(SwingConstants.HORIZONTAL),
				new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTH,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						0, 0));
		jContentPane.add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 1.0,
				0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		setContentPane(jContentPane);

		pack();
		jNameField.requestFocusInWindow();
		// The proportional divider position is set after pack(), so the split pane already has a
		// size to take half of.
		split.setDividerLocation(0.5);
	}

	private void importSelectedItem() {
		ModelID selectedModelID = null;

		// A table result's UUID and version are parsed into a ModelID, and the flag is reset so
		// the next import uses the tree unless the table is clicked again.
		if (importFromTable) {
			SingleSearchResult singleResult = searchResultPanel
					.getCurrentSelectedResult();
			selectedModelID = ModelID.fromString(
					singleResult.getResultUUID(),
					singleResult.getResultVersion());
			importFromTable = false;
		} else {
			selectedModelID = tree.getSelected().getIdentifier();
		}

		if (selectedModelID != null) {
			final ModelID resourceID = selectedModelID;

			// The progress dialog opens before the worker starts and is closed in done() whatever
			// the outcome.
			SVRSDialog.instance().open("Downloading", "Downloading ...");

			new SwingWorker<Object, Void>() {
				@Override
				protected Object doInBackground() throws Exception {
					// The download runs off the event thread; done() runs back on it, where Swing
					// calls are allowed.
					return Repository.current().get(resourceID);
				}

				@Override
				public void done() {
					Resource resource = null;

					// If the download fails, resource stays null and an error message is shown; an
					// interruption leaves it null with no message. Since processResource ignores
					// null, the dialog then stays open.
					try {
						resource = (Resource) get();
					} catch (InterruptedException e) {
					} catch (ExecutionException e) {
						JOptionPane.showMessageDialog(ImportCauseWindow.this, "The element could not be downloaded: " + e.getCause(),
								"Downloading", JOptionPane.ERROR_MESSAGE);
					}

					processResource(resource);

					SVRSDialog.instance().close();
				}
			}.execute();
		}
	}

	private void processResource(Resource resource) {
		// A downloaded Model is replaced by the repository's core element for its identifier.
		// Other resources pass through unchanged.
		if (resource instanceof Model)
			resource = Repository.current().getCoreElementFor(
					((Model) resource).getIdentifier());

		// Make sure that the resouce type is acceptable
		if (resource != null && action.isAcceptableResourceType(resource.getClass())) {
			action.addResource(resource);
			action.actionPerformed(null);
			close();
		}
	}

	private void close() {
		// The parent window is made enabled and focusable again before this dialog is disposed.
		parent.getWindow().setEnabled(true);
		parent.getWindow().setFocusable(true);

		// The tree is closed and the table selection cleared, so the next openDialog starts with
		// no stale selection.
		tree.closeModel();
		searchResultPanel.clearSelectedRow();
		dispose();
		setVisible(false);
	}

	/**
	 * Every focus and document event reruns configureButtons, so the button states and default
	 * button follow the name text and which field has focus.
	 */
	private class ButtonConfigurationListener implements FocusListener, DocumentListener {
		@Override
		public void focusGained(FocusEvent e) {
			configureButtons();
		}
		@Override
		public void focusLost(FocusEvent e) {
			configureButtons();
		}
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
