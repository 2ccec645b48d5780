package se.ixvotia.ida.repose.util;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The panel that holds the display of a source set or of a target set.
 */
public class MyPsbXYsPanel extends JPanel {

	public MyPsbXYsPanel() {
		super(new BorderLayout());
	}

	public void setSourceSet(boolean isSourceSet) {
		setBorder(BorderFactory.createTitledBorder(isSourceSet ? "Source set" : "Target set"));
	}
}
