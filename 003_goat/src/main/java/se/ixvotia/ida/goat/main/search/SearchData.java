/*
 * Holds the criteria of one search, set once in the constructor and only read afterwards through
 * the getters.
 */
package se.ixvotia.ida.goat.main.search;

import java.util.ArrayList;
import java.util.Date;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * What the resources a search finds must be: each field that is not null restricts them.
 */
public class SearchData {

	private String resourceType;
	private Date newerThan;
	private String mimeType;
	private SearchTextData searchText;
	/**
	 * The list is kept as passed, not copied, so later changes by the caller show through
	 * getResourcesIDs.
	 */
	private ArrayList<ModelID> resourcesIDs;

	public SearchData(String resourceType, Date newerThan, String mimeType, SearchTextData searchText,
			ArrayList<ModelID> resourcesIDs) {
		this.resourceType = resourceType;
		this.newerThan = newerThan;
		this.mimeType = mimeType;
		this.searchText = searchText;
		this.resourcesIDs = resourcesIDs;
	}

	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Returns the same Date object that was passed in, and Date is mutable.
	 */
	public Date getNewerThan() {
		return newerThan;
	}

	public String getMimeType() {
		return mimeType;
	}

	public SearchTextData getSearchText() {
		return searchText;
	}

	public ArrayList<ModelID> getResourcesIDs() {
		return resourcesIDs;
	}
}
