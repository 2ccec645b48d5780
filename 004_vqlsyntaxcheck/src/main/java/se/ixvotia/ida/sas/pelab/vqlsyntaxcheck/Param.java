/*
 * Holds one key with its raw string value and converts that value on each call; the int, double
 * and boolean conversions trim whitespace first, while asString returns the value as it is.
 */
package se.ixvotia.ida.sas.pelab.vqlsyntaxcheck;

public class Param {
	private final String key;
	private final String value;

	public Param(String key, String value) { this.key = key; this.value = value; }

	public String  getKey   () { return key; }
	public String  asString () { return value; }
	public int     asInt    () { return Integer.parseInt(value.trim()); }
	public double  asDouble () { return Double.parseDouble(value.trim()); }
	/**
	 * Boolean.parseBoolean ignores case and gives false for anything other than "true", so this
	 * never throws.
	 */
	public boolean asBoolean() { return Boolean.parseBoolean(value.trim()); }

	@Override public String toString() { return key + "=" + value; }
}
