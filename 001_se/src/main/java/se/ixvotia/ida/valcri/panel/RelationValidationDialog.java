package se.ixvotia.ida.valcri.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import se.ixvotia.ida.repose.util.JustificationTracker;
import se.ixvotia.ida.repose.util.MyLink;

/**
 * Dialog for a given displayed relation. Offers the choice of which
 * relations of a given source and target set are entailed.
 */

public class RelationValidationDialog extends JDialog {

	/** Link being modified */
	private MyLink activeLink;

	/** The sorted list of all links from the source to target set */
	private ArrayList<MyLink> relationsFromSourceTarget;
	private List<JCheckBox> checkBoxes;

	/** Components */
	private JScrollPane scroller;
	private JPanel contentPanel;

	public RelationValidationDialog(JDialog dialog, MyLink activeLink, String title) {

		super(dialog, title);

		this.activeLink = activeLink;

		this.checkBoxes = new ArrayList<JCheckBox>();
		this.scroller = new JScrollPane();
		this.contentPanel = new JPanel();

		initialize();
	}

	private void initialize() {

		setLayout(new BorderLayout());
		setSize(550, activeLink.getSourceSet().size() * activeLink.getSourceSet().size() >= 10 ? 120
						: activeLink.getSourceSet().size() * activeLink.getSourceSet().size() * 12);

		// First retrieve all the possible entailments from source to target set
		this.relationsFromSourceTarget = new ArrayList<MyLink>(activeLink.relationsFromSourceTarget());
		// And sort them for display
		Collections.sort(relationsFromSourceTarget, new Comparator<MyLink>() {
			public int compare(MyLink o1, MyLink o2) {
				return o1.toString().compareTo(o2.toString());
			}
		});

		// Then retrieve which ones have currently been set
		Set<MyLink> validatedRelations = activeLink.getValidatedRelations();

		contentPanel.setLayout(new GridLayout(relationsFromSourceTarget.size() + 1, 2));
		GridBagConstraints constraints = null;
		for (int i = 0; i < relationsFromSourceTarget.size(); i++) {

			// Create a checkbox for each relation from the source- to the target set
			JCheckBox checkBox = new JCheckBox();
			// And label each with the relation it represents
			if (validatedRelations.contains(relationsFromSourceTarget.get(i))) {

				checkBox.setSelected(true);
				checkBox.setText(relationsFromSourceTarget.get(i).getInfor());
				checkBox.setEnabled(true);
			} else {

				checkBox.setSelected(false);
				checkBox.setText(relationsFromSourceTarget.get(i).getInfor());
				checkBox.setEnabled(true);
			}
			constraints = new GridBagConstraints(0, i, 2, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			contentPanel.add(checkBox, constraints);

			// Empty placeholder label in the second column
			JLabel label = new JLabel();
			label.setPreferredSize(new Dimension(0, 0));
			constraints = new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			contentPanel.add(label, constraints);
			this.checkBoxes.add(checkBox);
		}

		scroller = new JScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scroller, BorderLayout.CENTER);

		// Adding the button to validate the set
		JButton validateSetButton = new JButton("Validate");
		validateSetButton.addActionListener(new ActionListener() {

			/**
			 * Applies the selected and deselected relations to the active link and its
			 * sources, updates the checkboxes and closes the dialog.
			 */
			public void actionPerformed(ActionEvent e) {

				Set<MyLink> validatedForLink = activeLink.getValidatedRelations();
				Set<MyLink> linksToRemove = new HashSet<MyLink>();
				Set<MyLink> linksToAdd = new HashSet<MyLink>();

				for (int i = 0; i < checkBoxes.size(); i++) {

					boolean isSelected = checkBoxes.get(i).isSelected();

					// If the node has been selected to be removed
					if (!isSelected && validatedForLink.contains(relationsFromSourceTarget.get(i))) {

						linksToRemove.add(relationsFromSourceTarget.get(i));

					} else if (isSelected && !validatedForLink.contains(relationsFromSourceTarget.get(i))) {

						linksToAdd.add(relationsFromSourceTarget.get(i));
					}
				}
				// For those entailments that no longer hold, I have to check if they already
				// appeared in other ISABS and then add them if necessary
				Set<MyLink> additionalyRemoved = activeLink.removeValidatedRelations(linksToRemove);
				for (MyLink i : additionalyRemoved) {
					int index = relationsFromSourceTarget.indexOf(i);
					checkBoxes.get(index).setSelected(false);
				}

				// Also I have to remove the removed links from the one that might have been added
				// in a previous iteration
				Set<MyLink> sources = JustificationTracker.getInstance().getSourceForRelation(activeLink);
				for (MyLink source : sources) {
					source.removeValidatedRelations(linksToRemove);
				}

				// For those entailments that are now added, I have to check if they already
				// appeared in other ISABS and then add them if necessary
				Set<MyLink> additionalyAdded = activeLink.addValidatedRelations(linksToAdd);				

				for (MyLink source : sources) {
					source.addValidatedRelations(linksToAdd);
				}

				for (MyLink i : additionalyAdded) {
					int index = relationsFromSourceTarget.indexOf(i);
					checkBoxes.get(index).setSelected(true);
				}
								
				dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.PAGE_END);
		buttonPanel.add(validateSetButton);

		// ...and a Cancel button to close the dialog without changes
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
