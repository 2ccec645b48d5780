/*
 * Displays and edits a ports model's input and output ports in two panels, each with a sorted
 * list, a name field and add, rename and remove buttons. The buttons build port actions and run
 * them at once. The lists are never changed directly; they are rebuilt through updateFields when
 * the model notifies this editor of an edit. openModel stores the model, refreshes both panels and
 * registers as an observer. update moves every notification onto the Swing event thread, then
 * refreshes on an edit message or closes on a remove message. The file also holds an observable
 * text-property editor and several standalone listeners that act on the editor's panels directly.
 */
package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.ObserverMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.plugins.sgm.actions.AddPortAction;
import se.ixvotia.ida.goat.plugins.sgm.actions.RemovePortAction;
import se.ixvotia.ida.goat.plugins.sgm.actions.RenamePortAction;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationPort;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;
import se.ixvotia.ida.goat.ui.JPanelResizable;
import se.ixvotia.ida.goat.ui.SortedListModel;

/**
 * An editor for display and editing of a software component's ports.
 * 
 */
public class PortsEditor extends AbstractEditor {

	/**
	 * Null while no model is open. Both panels read it through their getModel overrides, so they
	 * always see the current value.
	 */
	protected PortsModel model;

	protected PortsPanel<InputPort> inputPortsPanel;
	protected PortsPanel<OutputPort> outputPortsPanel;

	/**
	 * Initialise UI
	 */
	public PortsEditor() {
		// setupGUI creates the panels that updateFields refreshes. With no model open, the refresh
		// only empties the lists and sets up the buttons.
		setupGUI();
		updateFields();
	}

	/**
	 * A SinglePropertyEditor is an <code>Observable</code> encapsulation of a
	 * single editor component, i.e., an <code>Observable</code> in which
	 * changes are broadcast as notifications to all its <code>Observer</code>s.
	 *
	 */
	private abstract static class SinglePropertyEditor extends Observable {

		/**
		 * True only while notifyObservers is running. setValue checks it and ignores calls made by
		 * an observer during that time, so the text is not rewritten from inside its own change
		 * notification.
		 */
		private boolean notifyingListeners;

		public SinglePropertyEditor() {
		}

		public abstract String getPropertyName();

		public abstract Object getValue();

		public abstract void setValue(Object value);

		public abstract JLabel getLabel();

		public abstract JComponent getEditor();

		public abstract void setReadOnly(boolean readonly);

		abstract public boolean isReadOnly();

		abstract public boolean getEnabled();

		abstract public void setEnabled(boolean enabled);

		@Override
		public void notifyObservers() {
			notifyingListeners = true;
			// The finally block resets the flag even if an observer throws, so later setValue
			// calls are not ignored forever.
			try {
				super.notifyObservers();
			}
			finally {
				notifyingListeners = false;
			}
		}

		public boolean isNotifying() {
			return notifyingListeners;
		}

	}

	/**
	 * Create graphical user interface.
	 */
	private void setupGUI() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JPanel mainPanel = new JPanel();
		JScrollPane scroller = new JScrollPane(mainPanel);
		panel.add(scroller, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
		                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		mainPanel.setLayout(new GridBagLayout());

		// The anonymous overrides look up the editor's model each time they are called. This lets
		// the panels follow openModel and closeModel without being rebuilt.
		inputPortsPanel = new PortsPanel<InputPort>("Input", InputPort.class) {

			@Override
			protected Collection<InputPort> getPorts() {
				return getModel().getInputPorts();
			}

			@Override
			protected PortsModel getModel() {
				return PortsEditor.this.model;
			}

		};

		outputPortsPanel = new PortsPanel<OutputPort>("Output", OutputPort.class) {

			@Override
			protected Collection<OutputPort> getPorts() {
				return getModel().getOutputPorts();
			}

			@Override
			protected PortsModel getModel() {
				return PortsEditor.this.model;
			}

		};

		// The filler sits in row 2 with vertical weight 1.0. It takes the spare height, so the two
		// port panels keep their natural height at the top.
		JPanel filler = new JPanel();

		mainPanel.add(inputPortsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
		                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
		                                5, 5), 0, 0));
		mainPanel.add(outputPortsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
		                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5,
		                                5), 0, 0));
		mainPanel.add(filler, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
		                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

	}

	/**
	 * A concrete encapsulation of a text component implementing a
	 * <code>SinglePropertyEditor</code>
	 *
	 */
	private static class TextPropertyEditor extends SinglePropertyEditor {

		/**
		 * Applied as the minimum size of both the text area and the editor component.
		 */
		protected static final Dimension minimumTextFieldSize = new Dimension(100, 20);

		protected String propertyName;
		protected JLabel label;
		protected JTextComponent editor;
		protected JComponent component;
		protected boolean readonly = false;
		protected boolean enabled = true;

		public TextPropertyEditor(String label, String propertyName, boolean readonly) {

			this.label = new JLabel(label);
			this.propertyName = propertyName;
			// createTextField is called from the constructor, so an override runs before a
			// subclass's own field initializers. component is still null here unless such an
			// override sets it.
			this.editor = createTextField();
			if (component == null) {
				component = editor;
			}
			this.readonly = readonly;
			// Read-only is shown by disabling the text component.
			editor.setEnabled(!readonly);
			editor.setMinimumSize(minimumTextFieldSize);

			// Every kind of document change calls setChanged first, because
			// Observable.notifyObservers does nothing unless the changed flag is set.
			editor.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					setChanged();
					notifyObservers();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					setChanged();
					notifyObservers();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					setChanged();
					notifyObservers();
				}

			});

			// Create property editor

			JScrollPane scroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Paging in either scroll bar moves 10 pixels per block.
			scroller.getVerticalScrollBar().setBlockIncrement(10);
			scroller.getHorizontalScrollBar().setBlockIncrement(10);
			scroller.setViewportView(editor);

			// getEditor returns this resizable wrapper around the scroll pane, not the bare text
			// component.
			component = new JPanelResizable(scroller);

		}

		protected JTextComponent createTextField() {

			// The area is 5 rows by 15 columns and wraps lines at word boundaries.
			JTextArea area = new JTextArea(5, 15);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setEditable(true);
			area.setBorder(null);
			area.setMinimumSize(minimumTextFieldSize);
			return area;
		}

		@Override
		public String getPropertyName() {
			return propertyName;
		}

		@Override
		public Object getValue() {
			return editor.getText();
		}

		@Override
		public void setValue(Object value) {
			if (!isNotifying()) {
				editor.setText(value == null ? "" : value.toString());
			}
		}

		@Override
		public JLabel getLabel() {
			return label;
		}

		@Override
		public JComponent getEditor() {
			return component;
		}

		@Override
		public boolean getEnabled() {
			return enabled;
		}

		@Override
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			// The text component is enabled only when it is enabled and not read-only. For
			// example, enabled=true with readonly=true leaves it disabled.
			editor.setEnabled(this.enabled && !readonly);
		}

		public boolean isReadOnly() {
			return readonly;
		}

		public void setReadOnly(boolean readonly) {
			this.readonly = readonly;
			editor.setEnabled(enabled && !this.readonly);
		}

	}

	/**
	 * A panel used for configuring information ports.
	 * 
	 * @param <T> the type of port
	 */
	private static abstract class PortsPanel<T extends InformationPort> extends JPanel {

		/**
		 * Compared against InputPort.class to choose the kind code passed to AddPortAction.
		 */
		private Class<T> portType;

		protected JButton addButton;
		protected JButton renameButton;
		protected JButton removeButton;
		protected JTextField nameField;

		protected JList portList;
		protected SortedListModel<T> portListModel;

		protected ButtonConfigurationListener buttonConfigurationListener = new ButtonConfigurationListener();

		public PortsPanel(String name, Class<T> portTypeClass) {

			// Used only in the add button's label, so "Input" gives "New input".
			String lcName = name.toLowerCase();

			portType = portTypeClass;

			setBorder(BorderFactory.createTitledBorder(name));
			setLayout(new GridBagLayout());

			portListModel = new SortedListModel<T>();

			portList = new JList(portListModel);

			portList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			portList.setVisibleRowCount(-1);
			portList.addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					configureButtons();
				}

			});
			JScrollPane listScroller = new JScrollPane(portList);
			listScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			listScroller.setPreferredSize(new Dimension(250, 80));

			JLabel label = new JLabel("Name:");

			nameField = new JTextField();
			// Listening to focus and to document edits keeps the add button in step with whether
			// the name field is empty.
			nameField.addFocusListener(buttonConfigurationListener);
			nameField.getDocument().addDocumentListener(buttonConfigurationListener);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

			addButton = new JButton("New " + lcName);
			renameButton = new JButton("Rename port");
			removeButton = new JButton("Remove port");

			buttonPanel.add(addButton);
			buttonPanel.add(renameButton);
			buttonPanel.add(removeButton);

			add(listScroller, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

			add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING,
			                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

			add(nameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING,
			                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

			add(buttonPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.BASELINE,
			                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

			// The button is enabled only when the name field is non-empty, so the action always
			// gets a non-empty name. Clearing the field afterwards fires a document event that
			// disables the button again.
			addButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// 0 for input ports, 1 for output ports
					new AddPortAction("", nameField.getText(), getModel(), (portType == InputPort.class) ? 0 : 1)
							.actionPerformed(e);
					nameField.setText("");
				}

			});

			renameButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The rename button is enabled only with a selection, so the selected port is
					// non-null here. The dialog returns null when it is cancelled.
					String name = JOptionPane.showInputDialog(PortsPanel.this, "Rename "
					                + ((InformationPort) portList.getSelectedValue()).getTitle()
					                + " to:", "Rename port", JOptionPane.PLAIN_MESSAGE);
					// Cancelling or entering an empty string ends the handler without renaming. A
					// name made only of spaces still goes through.
					if ((name == null) || (name.equals("")))
						return;
					new RenamePortAction("", (InformationPort) portList.getSelectedValue(), name)
							.actionPerformed(e);
				}

			});

			removeButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The port is removed from whichever model the panel currently reads through
					// getModel.
					new RemovePortAction("", (InformationPort) portList.getSelectedValue(),
					                getModel()).actionPerformed(e);
				}

			});

		}

		protected void configureButtons() {
			// Add depends only on the field text, while rename and remove depend only on the list
			// selection.
			addButton.setEnabled(!nameField.getText().isEmpty());
			renameButton.setEnabled(portList.getSelectedValue() != null);
			removeButton.setEnabled(portList.getSelectedValue() != null);
		}

		/**
		 * The list is rebuilt from scratch on every refresh. With no model open it stays empty,
		 * and the buttons are then recomputed against the rebuilt list.
		 */
		public void update() {
			portListModel.clear();
			if (getModel() != null) {
				portListModel.addAll(getPorts());
			}
			configureButtons();
		}

		abstract protected Collection<T> getPorts();

		abstract protected PortsModel getModel();

		/**
		 * One shared instance handles both the focus and the document events of the name field.
		 * Each event only recomputes the buttons.
		 */
		protected class ButtonConfigurationListener implements FocusListener, DocumentListener {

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

	/**
	 * Closes the opened model. The editor will unregister itself as observer
	 * of the opened model.
	 */
	@Override
	public void closeModel() {
		// The null check makes a repeated close harmless. The panels are refreshed in either case,
		// which empties them.
		if (model != null) {
			model.deleteObserver(this);
			model = null;
		}
		updateFields();
	}

	/**
	 * Opens a new model for editing. After this model has been opened, the
	 * editor will reflect any changes to the model and vice versa.
	 * 
	 * @param element the model to be opened
	 */
	@Override
	public void openModel(Resource element) {
		// A resource that is not a PortsModel throws ClassCastException here. The panels are
		// filled before the editor registers as an observer.
		model = (PortsModel) element;
		updateFields();
		model.addObserver(this);
	}

	/**
	 * Get model interfaced by this editor.
	 * 
	 * @return always null
	 */
	@Override
	public Model getModel() {
		// Returns null whatever model is open.
		return null;
	}

	/**
	 * Forwards a command to the parent editor, if any.
	 * 
	 * @param command the command to execute
	 */
	@Override
	public void receiveCommand(Command command) {
		// With no parent editor the command is dropped.
		if (parent != null) {
			parent.receiveCommand(command);
		}
	}

	/**
	 * Update port panels' state.
	 */
	private void updateFields() {
		inputPortsPanel.update();
		outputPortsPanel.update();
	}

	/**
	 * This method deals with edits and deletions of any object in the model by
	 * updating the editor fields when an edit occurs and closing the editor if
	 * the opened model is deleted.
	 * 
	 * @param o model affected
	 * @param arg message with information about the change performed in the
	 * model
	 */
	@Override
	public void update(final Observable o, final Object arg) {
		// Notifications may arrive on any thread. Off the event thread, the same call is re-posted
		// to it and this call returns, so Swing components are touched only on that thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					PortsEditor.this.update(o, arg);
				}

			});
			return;
		}
		// Notifications from other observables are ignored. After closeModel, model is null, so a
		// deferred call for the old model falls through here.
		if (o.equals(model)) {
			// arg must be an ObserverMessage or null; null matches neither branch below.
			ObserverMessage message = (ObserverMessage) arg;
			if (message instanceof EditMessage) {
				updateFields();
			}
			if (message instanceof RemoveMessage) {
				closeModel();
			}
		}
	}

	/**
	 * Removes the input port selected in the editor's input panel from the editor's model.
	 */
	static class RemoveInputPortListener implements ActionListener {

		final PortsEditor editor;

		RemoveInputPortListener(PortsEditor editor) {
			this.editor = editor;
		}

		public void actionPerformed(ActionEvent e) {
			new RemovePortAction("", (InputPort) editor.inputPortsPanel.portList.getSelectedValue(),
			                editor.model).actionPerformed(e);
		}

	}

	static class OutputPortSelectionListener implements ListSelectionListener {

		final PortsEditor editor;

		OutputPortSelectionListener(PortsEditor editor) {
			this.editor = editor;
		}

		/**
		 * Recomputes the output panel's buttons whenever the selection in its port list changes.
		 */
		public void valueChanged(ListSelectionEvent e) {
			editor.outputPortsPanel.configureButtons();
		}

	}

	static class AddOutputPortListener implements ActionListener {

		final PortsEditor editor;

		AddOutputPortListener(PortsEditor editor) {
			this.editor = editor;
		}

		/**
		 * Adds an output port named by the output panel's field to the editor's model, then clears
		 * the field.
		 */
		public void actionPerformed(ActionEvent e) {
			// 1 selects an output port
			new AddPortAction("", editor.outputPortsPanel.nameField.getText(), editor.model,
			                1).actionPerformed(e);
			editor.outputPortsPanel.nameField.setText("");
		}

	}

	static class RenameOutputPortListener implements ActionListener {

		final PortsEditor editor;

		RenameOutputPortListener(PortsEditor editor) {
			this.editor = editor;
		}

		/**
		 * Asks for the new name in a dialog over the editor window, then renames the selected
		 * output port to the text that was entered.
		 */
		public void actionPerformed(ActionEvent e) {
			new RenamePortAction("", (OutputPort) editor.outputPortsPanel.portList.getSelectedValue(),
			                JOptionPane.showInputDialog(
			                                editor.getWindow(),
			                                "Rename "
			                                                + ((OutputPort) editor.outputPortsPanel.portList
			                                                                .getSelectedValue())
			                                                                .getTitle() + " to:",
			                                "Rename port", JOptionPane.PLAIN_MESSAGE)).actionPerformed(e);
		}

	}

	static class RemoveOutputPortListener implements ActionListener {

		final PortsEditor editor;

		RemoveOutputPortListener(PortsEditor editor) {
			this.editor = editor;
		}

		/**
		 * Removes the output port selected in the output panel from the editor's model.
		 */
		public void actionPerformed(ActionEvent e) {
			new RemovePortAction("", (OutputPort) editor.outputPortsPanel.portList.getSelectedValue(),
			                editor.model).actionPerformed(e);
		}

	}

	/**
	 * Replays an update call later with the observable and argument it captured, the same way the
	 * anonymous runnable in update does.
	 */
	static class DeferredUpdate implements Runnable {

		final Observable observable;
		final Object arg;

		final PortsEditor editor;

		DeferredUpdate(PortsEditor editor, Observable observable, Object arg) {
			this.editor = editor;
			this.observable = observable;
			this.arg = arg;
		}

		public void run() {
			editor.update(observable, arg);
		}

	}

}
