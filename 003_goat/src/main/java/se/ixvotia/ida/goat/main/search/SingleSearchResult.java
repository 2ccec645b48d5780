package se.ixvotia.ida.goat.main.search;

import java.util.Date;

public class SingleSearchResult {

	private String resultUUID;
	private int resultVersion;
	private int resultStatus;
	private String resultType;
	private String resultName;
	private Date resultModified;
	private String resultComment;
	private String resultMimeType;


	/**
     *  Constructor.
     */
	public SingleSearchResult(String resultUUID, int resultVersion,
			int resultStatus, String resultType, String resultName,
			Date resultModified, String resultComment, String resultMimeType) {
		this.resultUUID = resultUUID;
		this.resultVersion = resultVersion;
		this.resultStatus = resultStatus;
		this.resultType = resultType;
		this.resultName = resultName;
		this.resultModified = resultModified;
		this.resultComment = resultComment;
		this.resultMimeType = resultMimeType;
	}

    /**
     * This method gets the unique identification number of the result. It is a UUID.
     * @return A unique string identifier representing the result.
     */
	public String getResultUUID() {
		return resultUUID;
	}

	/**
	 * This method sets a new unique identification number of the result. It is a UUID. 
	 * @param resultUUID A new identification number to the result.
	 */
	public void setResultUUID(String resultUUID) {
		this.resultUUID = resultUUID;
	}

	/**
	 * This method gets the version of the result.
	 * @return An integer representing the current version of the result.
	 */
	public int getResultVersion() {
		return resultVersion;
	}

	/**
	 * This method sets a new version of the result. 
	 * @param resultVersion A value which indicates the new version of the result.
	 */
	public void setResultVersion(int resultVersion) {
		this.resultVersion = resultVersion;
	}

	/**
	 * This method gets the status of the result.
	 */
	public int getResultStatus() {
		return resultStatus;
	}

	/**
	 * This method sets the new status of the result.
	 * @param resultStatus new status value
	 */
	public void setResultStatus(int resultStatus) {
		this.resultStatus = resultStatus;
	}

	
	/**
	 * This method gets the type of the resource that this result represents.
	 * @return The resource's type.
	 */
	public String getResultType() {
		return resultType;
	}

	/**
	 * This method sets a new type of the resource represented by this result.
	 * @param resultType The resource's new type.
	 */
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	/**
	 * This method gets the name of the resource that this result represents.
	 * @return The resource's name.
	 */
	public String getResultName() {
		return resultName;
	}

	/**
	 * This method sets the name of the resource that this result represents.
	 * @param resultName The resource's new name.
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * This method gets the date when the resource  that this result represents has been modified last time.
	 * @return The resource's last modified date. 
	 */
	public Date getResultModified() {
		return resultModified;
	}

	/**
	 * This method sets the new last modified date for the resource represented by the result.
	 * @param resultModified New last modification date of the resource.
	 */
	public void setResultModified(Date resultModified) {
		this.resultModified = resultModified;
	}

	/**
	 * This method gets the information about resource's recent modifications. 
	 * @return The comment on resource's modifications. 
	 */
	public String getResultComment() {
		return resultComment;
	}

	/**
	 * This method sets the information about resource's recent modifications.
	 * @param resultComment The comment on resource's modifications.
	 */
	public void setResultComment(String resultComment) {
		this.resultComment = resultComment;
	}

	/**
	 * This method gets the mimetype of the resource represented by the object.
	 * @return A MIME type.
	 */
	public String getResultMimeType() {
		return resultMimeType;
	}

	/**
	 * This method sets the mimetype of the resource represented by the object.
	 * @param resultMimeType The resource's new MIME type.
	 */
	public void setResultMimeType(String resultMimeType) {
		this.resultMimeType = resultMimeType;
	}
	
	
}
