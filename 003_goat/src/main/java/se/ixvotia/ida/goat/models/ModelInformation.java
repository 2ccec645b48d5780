package se.ixvotia.ida.goat.models;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

/**
 * What a repository file keeps besides its resources: its file name and the expanded rows of the tree.
 */
public class ModelInformation extends Observable {

	private String filename = "";
	private ArrayList<Boolean> expandedRows = new ArrayList<Boolean>();

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
		setChanged();
		notifyObservers();
	}

	/**
	 * @return the file name without its folder, "" for a new repository
	 */
	public String getTrimmedFilename() {
		return new File(filename).getName();
	}

	public ArrayList<Boolean> getExpandedRows() {
		return expandedRows;
	}

	public void setExpandedRows(ArrayList<Boolean> expandedRows) {
		this.expandedRows = expandedRows;
	}
}
