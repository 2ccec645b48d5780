package se.ixvotia.ida.goat.main.search;

/**
 * The text a search looks for.
 */
public class SearchTextData {

	private String text;
	private int caseSensitive;
	private String scope;

	/**
	 * @param caseSensitive 1 for a case sensitive search
	 */
	public SearchTextData(String text, int caseSensitive, String scope) {
		this.text = text;
		this.caseSensitive = caseSensitive;
		this.scope = scope;
	}

	public String getText() {
		return text;
	}

	public int getCaseSensitive() {
		return caseSensitive;
	}

	public String getScope() {
		return scope;
	}
}
