/*
 * Lets the user pick one output port as the source and one input port as the target of an
 * information edge, then hands both to the action that creates the edge. The constructor builds
 * the two sorted lists, fills them from the action's port collections and shows the dialog. Every
 * selection change re-evaluates the OK button, so OK can only fire with one port chosen in each
 * list. OK passes the two ports to the action and runs it; OK and Cancel both end in close(),
 * which re-enables and refocuses the editor's window before disposing.
 */
package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.ixvotia.ida.goat.plugins.sgm.actions.AddInformationEdgeAction;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationPort;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.ui.AutoCloseDialog;
import se.ixvotia.ida.goat.ui.SortedListModel;

/**
 * A window for selecting ports to connect with an information edge.
 * 
 * @see AddInformationEdgeAction
 * 
 */
public class PortSelectionWindow extends AutoCloseDialog {

	private SGMGraphEditor parent;
	private AddInformationEdgeAction action;

	private Container panel;

	private SortedListModel<InputPort> inputListModel;
	private JList jlsInputPorts;

	private SortedListModel<OutputPort> outputListModel;
	private JList jlsOutputPorts;

	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Initialise parent environment, enclosing action and relative position
	 * where this window should be opened.
	 * @param parent the parent graph editor
	 * @param action the enclosing action
	 * @param where where to place this window
	 */
	public PortSelectionWindow(SGMGraphEditor parent, AddInformationEdgeAction action, Point where) {
		// No owner window is passed, and the title given here is replaced by the one initializeGUI
		// sets.
		super(null, "Add information edge", where);
		this.parent = parent;
		this.action = action;

		// The list models are created inside initializeGUI, so it must run before the two addAll
		// calls below or they would hit null fields.
		initializeGUI();

		inputListModel.addAll(action.getInputPorts());
		outputListModel.addAll(action.getOutputPorts());

		// Let's show ourselves
		setVisible(true);
	}

	/**
	 * Enable or disable the OK button depending on whether a port in each list
	 * is selected.
	 */
	private void configureButtons() {
		// getSelectedValue returns null when nothing is selected. This makes OK enabled only when
		// both lists have a selection, which guarantees non-null ports in the OK handler. Cancel
		// stays enabled in every state.
		okButton.setEnabled((jlsInputPorts.getSelectedValue() != null)
		        && (jlsOutputPorts.getSelectedValue() != null));
		cancelButton.setEnabled(true);
	}

	/**
	 * Create the graphical interface.
	 */
	@SuppressWarnings("serial")
	public void initializeGUI() {
		setTitle("Select ports for information edge");
		setBounds(100, 20, 300, 200);
		setPreferredSize(new Dimension(300, 200));
		panel = getContentPane();
		panel.setLayout(new GridBagLayout());

		// Create list of output ports
		panel.add(new JLabel("From:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
		                0, 0));

		// Output ports sit in column 0 under "From:" because the chosen output port becomes the
		// edge's source.
		outputListModel = new SortedListModel<OutputPort>();
		jlsOutputPorts = new JList(outputListModel);

		// A contiguous range can be selected, but getSelectedValue returns only the first selected
		// entry, so one port per side is used.
		jlsOutputPorts.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jlsOutputPorts.setVisibleRowCount(-1);
		jlsOutputPorts.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				configureButtons();
			}

		});
		JScrollPane listScroller = new JScrollPane(jlsOutputPorts);
		listScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// Both list scroll panes have weight 1.0 in each direction, so they split extra width
		// equally and take all extra height.
		panel.add(listScroller, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
		                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(new JLabel("To:"), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		inputListModel = new SortedListModel<InputPort>();
		jlsInputPorts = new JList(inputListModel);

		jlsInputPorts.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jlsInputPorts.setVisibleRowCount(-1);
		jlsInputPorts.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				configureButtons();
			}

		});
		listScroller = new JScrollPane(jlsInputPorts);
		listScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		panel.add(listScroller, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
		                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));

		// Create OK button
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The source comes from the output list and the target from the input list. The
				// action is then run with this same button event.
				action.setSourcePort((InformationPort) jlsOutputPorts.getSelectedValue());
				action.setTargetPort((InformationPort) jlsInputPorts.getSelectedValue());
				action.actionPerformed(e);
				// Closing happens after the action has run, so the editor window is re-enabled
				// only once the edge has been requested.
				close();
			}

		});
		buttonPanel.add(okButton);

		// Create Cancel button
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}

		});
		buttonPanel.add(cancelButton);

		// The separator and the button row below it span both columns, at rows 2 and 3.
		panel.add(new JSeparator(SwingConstants.HORIZONTAL), new GridBagConstraints(0, 2, 2, 1, 1.0,
		                0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,
		                                0, 0, 0), 0, 0));

		panel.add(buttonPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
		                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// No port is selected yet, so this initial call leaves OK disabled.
		configureButtons();
	}

	/**
	 * Close dialog and enable parent.
	 */
	private void close() {
		// Re-enables the editor window and restores its focusability before the dialog is
		// disposed.
		parent.getWindow().setEnabled(true);
		parent.getWindow().setFocusable(true);
		dispose();
		setVisible(false);
	}
}
