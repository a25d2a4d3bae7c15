/*
 * Adds the printer round trip and a header-aware parser to PrinterData. update sends the escaped
 * query, waits, reads the reply and passes it to the base update, which calls the querySettings
 * override below.
 */
package welvatro.printer.configuration.ez;

import welvatro.connection.ConnectionBase;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrinterState extends PrinterData {
	public void queryPrinter(ConnectionBase connection, int initialTimeoutMilliseconds) throws Exception {
		update(connection, initialTimeoutMilliseconds);
	}

	public void update(ConnectionBase connection, int initialTimeoutMilliseconds) throws Exception {
		// Stale bytes are discarded so that the reply read below belongs to this query.
		connection.clearReadBuffer();
		connection.write(getQuery());
		// A fixed 800 ms pause comes before the read, in addition to whatever
		// initialTimeoutMilliseconds allows.
		Thread.sleep(800);
		String response = connection.read("", initialTimeoutMilliseconds);
		update(response);
	}
	
	protected HashMap<String, NameValue> querySettings(String response) throws IllegalStateException {
		HashMap<String, NameValue> namesValues = new HashMap<String, NameValue>();

		// a "{N}" reply to the MR query is replaced by a reply with three empty tracks
		if (m_Query == "{MR?}" && response.indexOf(m_QueryResponseHeader) == -1 && response.indexOf("{N}") != -1) {
			response = "{T1:|T2:|T3:}";
		}

		// Only the text between the header and the next closing brace is parsed. With header
		// "{PO!", the reply "xx{PO!D:abc;N:1}" yields "D:abc;N:1". A reply without the header or
		// the brace yields an empty map.
		int startingIndex = response.indexOf(m_QueryResponseHeader);
		if (startingIndex != -1) {
			response = response.substring(startingIndex + m_QueryResponseHeader.length());
			int endingIndex = response.indexOf("}");
			if (endingIndex != -1) {
				response = response.substring(0, endingIndex);

				// A query registered under the empty key takes the whole body as one value, with
				// no name splitting.
				if (m_Names.containsKey("")) {
					namesValues.put("", new NameValue("", response));
					return namesValues;
				}
				
				final Pattern dataParsingPattern;
				// The MR reply separates pairs with a vertical bar rather than a semicolon.
				if (m_Query.equalsIgnoreCase("{MR?}")) {
					dataParsingPattern = Pattern.compile("([^:]+):([^|]*)\\|*");
				}
				else {
					dataParsingPattern = Pattern.compile("([^:]+):([^;]*);*");
				}
				final Matcher dataMatcher = dataParsingPattern.matcher(response);
		
				while (dataMatcher.find()) {
					String name = dataMatcher.group(1);
					String value = dataMatcher.group(2);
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
			}
		}

		return namesValues;
	}
}
