package welvatro.printer.configuration.ez;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrinterData {
	protected String m_QueryDescription;
	protected String m_Query;
	protected String m_QueryResponseHeader;
	/**
	 * Maps each registered key to its display label and is filled only by addName. A parsed key
	 * that is absent here is treated as unknown by queryResults and toString.
	 */
	protected HashMap<String, String> m_Names = new HashMap<String, String>();
	
	/**
	 * Keeps keys in addName call order. This fixes the order of known entries in queryResults and
	 * toString, since the HashMaps have no order of their own.
	 */
	private List<String> m_NamesOrder = new ArrayList<String>();
	private HashMap<String, NameValue> m_NameValuePairs_Queried = new HashMap<String, NameValue>();
	private HashMap<String, NameValue> m_NameValuePairs_Current = new HashMap<String, NameValue>();

	protected class NameValue {
		public String m_Name;
		public String m_Value;
		public String getName() { return m_Name; }
		public String getValue() { return m_Value; }
		public NameValue(String name, String value) {
			m_Name = name;
			m_Value = value;
		}
	}
	/**
	 * True when the last update parsed at least one pair, so an empty or unmatched response makes
	 * it false.
	 */
	public boolean getValid() {
		return m_NameValuePairs_Queried.size() > 0;
	}
	/**
	 * The stored query text is prefixed with the 0x1b character before it is sent.
	 */
	public String getQuery() { return ((char)0x1b) + m_Query; }
	public String getQueryDescription() { return m_QueryDescription; }
	
	public void update(String response) {
		m_NameValuePairs_Queried = querySettings(response);
		// Clearing first ensures that keys missing from the new response do not survive from an
		// earlier one.
		m_NameValuePairs_Current.clear();
		for (String key: m_NameValuePairs_Queried.keySet()) {
			m_NameValuePairs_Current.put(key, m_NameValuePairs_Queried.get(key));
		}
	}
	
	protected HashMap<String, NameValue> querySettings(String response) throws IllegalStateException {
		HashMap<String, NameValue> namesValues = new HashMap<String, NameValue>();

		// Splits text such as "A:1;B:x;" into the pairs A→1 and B→x. The name runs up to the colon
		// and the value up to the next semicolon, and the value may be empty.
		final Pattern dataParsingPattern = Pattern.compile("([^:]+):([^;]*);*");
		final Matcher dataMatcher = dataParsingPattern.matcher(response);

		while (dataMatcher.find()) {
			String name = dataMatcher.group(1);
			String value = dataMatcher.group(2);
			// A name repeated within one response aborts parsing with IllegalStateException
			// instead of keeping either value.
			if (namesValues.containsKey(name)) {
				throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + response);
			}
			else if (m_Names.containsKey(name)) {
				namesValues.put(name, new NameValue(name, value));
			}
			else {
				namesValues.put(name, new NameValue(name, value));
			}
		}
		return namesValues;
	}
	
	public String queryResult(String key) {
		String result = null;
		if (m_NameValuePairs_Current.containsKey(key)) {
			result = m_NameValuePairs_Current.get(key).getValue();
		}
		return result;
	}
	
	/**
	 * Builds tab-separated "label\tvalue" lines. Registered keys come first in addName order, then
	 * every unregistered key with the fixed label Unknown1, in HashMap order.
	 */
	public List<String> queryResults() {
		List<String> namesValues = new ArrayList<String>();
		for (String key: m_NamesOrder) {
			if (m_NameValuePairs_Current.containsKey(key)) {
				namesValues.add(m_Names.get(key) + "\t" + m_NameValuePairs_Current.get(key).getValue());
			}
		}
		for (NameValue nameValue: m_NameValuePairs_Current.values()) {
			if (!m_Names.containsKey(nameValue.getName())) {
				namesValues.add("Unknown1" + "\t" + nameValue.getValue());
			}
		}
		return namesValues;
	}
	
	@Override
	public String toString() { return toString("L"); }
	public String toString(String longOrShortFormat) {
	    String result = "";
	    String errors = "";

	    // L gives a description header and then "label(key):value" lines. S gives "key: value"
	    // lines, or just the value for the empty key used by single-value queries. In both formats
	    // unknown keys are collected in errors and appended after all known ones.
	    if ("L".compareTo(longOrShortFormat) == 0) {
		    result = m_QueryDescription + "\n";
			for (String key : m_NamesOrder) {
				if (m_NameValuePairs_Current.containsKey(key)) {
					result += m_Names.get(key) + "(" + m_NameValuePairs_Current.get(key).getName() + "):" + m_NameValuePairs_Current.get(key).getValue() + "\n";
				}
			}
			// add any unknown names
			for (NameValue nameValue: m_NameValuePairs_Current.values()) {
				if (!m_Names.containsKey(nameValue.getName())) {
					errors += "\t*** Unknown Parameter(" + nameValue.getName() + "): " + nameValue.getValue() + "\n";
				}
			}
	    }
	    else if ("S".compareTo(longOrShortFormat) == 0){
			for (String key : m_NamesOrder) {
				if (m_NameValuePairs_Current.containsKey(key)) {
					if (key != "") {
						result += m_NameValuePairs_Current.get(key).getName() + ": " + m_NameValuePairs_Current.get(key).getValue() + "\n";
					}
					else {
						result += m_NameValuePairs_Current.get(key).getValue() + "\n";
					}
				}
			}
			for (NameValue nameValue: m_NameValuePairs_Current.values()) {
				if (!m_Names.containsKey(nameValue.getName())) {
					errors += nameValue.getName() + ": " + nameValue.getValue() + "\n";
				}
			}
	    }
	    else {
	    	throw new IllegalArgumentException("toString parameter must be 'L' or 'S'");
	    }
		result += errors;

		return result;
	}

	protected boolean containsData(String key) {
		return m_NameValuePairs_Current.containsKey(key);
	}
	
	/**
	 * Checks that the trimmed value starts with a run of digits and minus signs that parses as an
	 * int, ignoring any trailing text. "42 mm" gives "42" and true, "abc" gives an empty run and
	 * false, and "12-3" fails to parse and gives false. The key must be present, which callers
	 * ensure by testing containsData first with &&.
	 */
	protected boolean isInteger(String key) {
		String source = m_NameValuePairs_Current.get(key).getValue().trim();
		int i = 0;
		while (i < source.length() && ((source.charAt(i) >= '0' && source.charAt(i) <= '9') || source.charAt(i) == '-')) {
			i++;
		}
		String intText = source.substring(0, i);
		if (intText.length() == 0) {
			return false;
		}
		try {
			Integer.parseInt(intText);
		} catch (Exception e) {
			return false;
		}
		return source != null && source.length() > 0;
	}
	
	/**
	 * Uses the same scan as isInteger but also accepts dots. "3.5C" gives true, while "1.2.3"
	 * fails parseDouble and gives false.
	 */
	protected boolean isDouble(String key) {
		String source = m_NameValuePairs_Current.get(key).getValue().trim();
		int i = 0;
		while (i < source.length() && ((source.charAt(i) >= '0' && source.charAt(i) <= '9') || source.charAt(i) == '-' || source.charAt(i) == '.')) {
			i++;
		}
		String doubleText = source.substring(0, i);
		if (doubleText.length() == 0) {
			return false;
		}
		try {
			Double.parseDouble(doubleText);
		} catch (Exception e) {
			return false;
		}
		return source != null && source.length() > 0;
	}
	
	protected boolean isString(String key) {
		String source = m_NameValuePairs_Current.get(key).getValue();
		return source != null && source.length() > 0;
	}
	
	/**
	 * An absent key returns false. A present value must equal ifTrue or ifFalse exactly, or
	 * IllegalArgumentException is thrown.
	 */
	protected boolean parse_boolean(String key, String ifTrue, String ifFalse) throws IllegalArgumentException {
		boolean result = false;
		if (m_NameValuePairs_Current.containsKey(key)) {
			String textValue = m_NameValuePairs_Current.get(key).getValue();
			if (textValue.equals(ifTrue)) {
				result = true;
			}
			else if (textValue.equals(ifFalse)) {
				result = false;
			}
			else {
				throw new IllegalArgumentException("Boolean value should have been \"" + ifTrue + "\" or \"" + ifFalse + "\" but instead was \"" + textValue + "\".");
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 when the key is absent or its leading digits-and-minus run does not parse: "12mm"
	 * gives 12 and "x5" gives 0. The run is parsed as an int, so a value outside int range also
	 * gives 0.
	 */
	protected long parse_long(String key) {
		long result = 0;
		if (m_NameValuePairs_Current.containsKey(key)) {
			String textValue = m_NameValuePairs_Current.get(key).getValue();
			int i = 0;
			while (i < textValue.length() && ((textValue.charAt(i) >= '0' && textValue.charAt(i) <= '9') || textValue.charAt(i) == '-')) {
				i++;
			}
			String intText = textValue.substring(0, i);
			try {
				result = Integer.parseInt(intText);
			} catch (Exception e) {
				result = 0;
			}
		}
		return result;
	}
	
	protected double parse_double(String key) {
		double result = 0;
		if (m_NameValuePairs_Current.containsKey(key)) {
			String textValue = m_NameValuePairs_Current.get(key).getValue();
			int i = 0;
			while (i < textValue.length() && ((textValue.charAt(i) >= '0' && textValue.charAt(i) <= '9') || textValue.charAt(i) == '-' || textValue.charAt(i) == '.')) {
				i++;
			}
			String doubleText = textValue.substring(0, i);
			try {
				result = Double.parseDouble(doubleText);
			} catch (Exception e) {
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the key is absent, where the numeric parsers return 0.
	 */
	protected String parse_string(String key) {
		String result = null;
		if (m_NameValuePairs_Current.containsKey(key)) {
			result = m_NameValuePairs_Current.get(key).getValue();
		}
		return result;
	}
	
	protected void addName(String key, String name) {
		m_Names.put(key, name);
		m_NamesOrder.add(key);
	}
}
