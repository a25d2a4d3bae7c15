/*
 * Sends a query to a printer over a connection and parses its text reply into name/value settings,
 * keeping only names registered in m_Names. update(conn, timeOutMs) clears the read buffer, writes
 * getQuery(), waits, reads, and hands the text to the one-argument update overload. querySettings
 * strips m_QueryResponseHeader and then takes one of two paths. With a non-empty m_Query it reads
 * semicolon-separated records and may unpack bracketed "name,value" lists; with an empty m_Query
 * it reads a "Module: " listing ending in an internal fonts section. Parsing a wireless reply also
 * sets m_moduleType, which stays on the object afterwards.
 */
package welvatro.printer.configuration.dpl;

import welvatro.connection.ConnectionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class PrinterState_DPL extends PrinterData_DPL {

    /**
     * Delegates straight to update with the same connection and timeout.
     */
    public void queryPrinter(ConnectionBase conn, int timeOutMs) throws Exception {
        update(conn, timeOutMs);
    }

    public void update(ConnectionBase conn, int timeOutMs) throws Exception {

        // Clearing first keeps leftover bytes from an earlier exchange out of this reply.
        conn.clearReadBuffer();

        conn.write(getQuery());

        // A fixed 800 ms pause before reading gives the printer time to answer, so the total wait
        // is about 800 ms plus timeOutMs; an interrupt surfaces as InterruptedException through
        // the throws clause.
        Thread.sleep(800);

        String response = conn.read("", timeOutMs);

        update(response);
    }

    /**
     * Returns a map of registered names to parsed values, empty when the header is missing; throws
     * IllegalStateException when a registered name is parsed twice.
     */
    @Override
    protected HashMap<String, NameValue> querySettings(String response) throws IllegalStateException {

        HashMap<String, NameValue> settings_dpl = new HashMap<String, NameValue>();

        // Strip off header from response to query.
        int iFound = response.indexOf(m_QueryResponseHeader);

        // Without the header nothing is parsed and the empty map is returned.
        if (iFound != -1) {
            response = response.substring(iFound + m_QueryResponseHeader.length());

            if (m_Names.containsKey("")) {
                settings_dpl.put("", new NameValue("", response));
                return settings_dpl;
            }

            // iFound is reused here as the count of stored names, which drives the early exit at
            // the end of the loop.
            iFound = 0;

            if (!m_Query.equals("")) {
                response = response.trim().replaceAll("", "");

                String[] records;
                // String.split drops trailing empty strings, so a reply ending in ';' adds no
                // empty last record.
                ArrayList<String> alList = new ArrayList<String>(Arrays.asList(response.split(";")));

                // Each record is cut into a fixed-length name prefix and the rest as its value; a
                // record shorter than the prefix length throws StringIndexOutOfBoundsException.
                for (String record : alList) {

                    String name;
                    String value;

                    if (record.indexOf("")  != -1 && record.indexOf("") == 0) {

                        name = record.substring(0, 4);
                        value = record.substring(4);

                    } else if (record.indexOf("") != -1) {

                        name = record.substring(0, 3);
                        value = record.substring(3);

                    } else if (record.indexOf("") != -1) {

                        String record2;

                        if (record.indexOf("") != -1) {
                            // Remove spaces out of it.
                            record2 = record.replace(" ", "");

                            // With spaces removed the name is the first 7 characters and the value
                            // starts at index 9, so the two characters between them are dropped.
                            name = record2.substring(0, 7);
                            value = record2.substring(9);

                        } else {
                            name = record.substring(record.indexOf(""), record.indexOf("") + 3);
                            value = record.substring(record.indexOf("") + 5);
                        }
                    } else if (record.indexOf("") != -1 ||
                               record.indexOf("") != -1 ||
                               record.indexOf("") != -1 ||
                               record.indexOf("") != -1 ||
                               record.indexOf("") != -1 ||
                               record.indexOf("GMT") != -1 ||
                               record.indexOf("") != -1 ||
                               record.indexOf("") != -1) {

                        name = record.substring(0, 3);
                        value = record.substring(3);

                    } else {
                        // Default case: the first two characters form the name.
                        name = record.substring(0, 2);
                        value = record.substring(2);
                    }

                    // Only registered names are ever stored, so a repeated unregistered prefix
                    // passes silently and only a repeated registered name throws.
                    if (settings_dpl.containsKey(name)) {
                        throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + response);
                    } else {

                        // A registered name is stored as is and counted toward the early exit.
                        if (m_Names.containsKey(name)) {

                            settings_dpl.put(name, new NameValue(name, value));
                            iFound++;

                        } else {

                            // For an unregistered name the value may hold a bracketed list; the
                            // text between the first '[' and the last ']' is kept, e.g.
                            // "X[A,1:B,2]" becomes "A,1:B,2".
                            String modified = value;

                            int iStart = modified.indexOf("[");

                            if (modified.length() != 0 && iStart != -1) {
                                modified = modified.substring(iStart + 1);
                            }


                            int iEnd = modified.lastIndexOf("]");

                            if (iEnd != -1) {
                                modified = modified.substring(0, iEnd);
                            }

                            // && binds tighter than ||, so each name test pairs only with the data
                            // type beside it.
                            if (name.equals("") &&
                                    m_QueryDataType == QueryDataType.AvalancheEnabler ||

                                    name.equals("") &&
                                            m_QueryDataType == QueryDataType.AutoUpdate ||

                                    name.equals("") &&
                                            m_QueryDataType == QueryDataType.Bluetooth) {

                                // The inner text is split on ':' into "name,value" pairs, each cut
                                // at its first comma: "A,1:B,2" gives A=1 and B=2; a pair with no
                                // comma makes substring(0, -1) throw.
                                records = modified.split(":");

                                for (String subRecord : records) {

                                    // Empty pieces from leading, trailing or doubled colons are
                                    // skipped.
                                    if (!subRecord.equals("")) {

                                        name = subRecord.substring(0, subRecord.indexOf(","));
                                        value = subRecord.substring(subRecord.indexOf(",") + 1);

                                        if (settings_dpl.containsKey(name)) {
                                            throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + response);
                                        } else {

                                            if (m_Names.containsKey(name)) {
                                                settings_dpl.put(name, new NameValue(name, value));

                                                iFound++;
                                            }
                                        }
                                    }
                                }


                            } else if (name.equals("")) {

                                // Narrows the text to the general network block: skip two
                                // characters past the start marker, then cut at the end marker, or
                                // failing that at the start of a "]WIFI" sub-record.
                                if (m_QueryDataType == QueryDataType.NetworkGeneral) {

                                    iStart = modified.indexOf("");

                                    if (modified.length() != 0 && iStart != -1) {
                                        modified = modified.substring(iStart + 2);
                                    }

                                    iEnd = modified.indexOf("");

                                    if (iEnd != -1) {
                                        modified = modified.substring(0, iEnd);
                                    } else {

                                        // Check for WIFI subrecord.

                                        iEnd = modified.indexOf("]WIFI");

                                        if (iEnd != -1) {
                                            modified = modified.substring(0, iEnd);
                                        }
                                    }

                                } else if (m_QueryDataType == QueryDataType.NetworkEthernet) {

                                    // The Ethernet block starts three characters past its marker
                                    // and ends at the first ']'.
                                    iStart = modified.indexOf("");

                                    if (modified.length() != 0 && iStart != -1) {
                                        modified = modified.substring(iStart + 3);
                                    }

                                    iEnd = modified.indexOf("]");

                                    if (iEnd != -1) {
                                        modified = modified.substring(0, iEnd);
                                    }

                                } else if (m_QueryDataType == QueryDataType.NetworkWireless) {

                                    // The module prefixes are tried in a fixed order; the first
                                    // one found sets m_moduleType and marks where the pairs begin.
                                    // For example "...WIFI[DO1[A,1:B,2]..." sets DO1 and leaves
                                    // "A,1:B,2" once the text is cut at the next ']'.
                                    String strWIFIModuleSubRecordToFind = "WIFI[G[";

                                    if (modified.indexOf(strWIFIModuleSubRecordToFind) != -1) {

                                        iEnd = modified.indexOf(strWIFIModuleSubRecordToFind);
                                        m_moduleType = WiFiModuleTypeValue.General;
                                    } else {

                                        strWIFIModuleSubRecordToFind = "WIFI[DO1[";

                                        if (modified.indexOf(strWIFIModuleSubRecordToFind) != -1) {

                                            iEnd = modified.indexOf(strWIFIModuleSubRecordToFind);
                                            m_moduleType = WiFiModuleTypeValue.DO1;
                                        } else {
                                            strWIFIModuleSubRecordToFind = "WIFI[SV1[";

                                            if (modified.indexOf(strWIFIModuleSubRecordToFind) != -1) {

                                                iEnd = modified.indexOf(strWIFIModuleSubRecordToFind);
                                                m_moduleType = WiFiModuleTypeValue.Silex;
                                            } else {

                                                strWIFIModuleSubRecordToFind = "WIFI[DV1[";

                                                if (modified.indexOf(strWIFIModuleSubRecordToFind) != -1) {

                                                    iEnd = modified.indexOf(strWIFIModuleSubRecordToFind);
                                                    m_moduleType = WiFiModuleTypeValue.DPAC1;
                                                } else {

                                                    strWIFIModuleSubRecordToFind = "WIFI[DV2[";

                                                    if (modified.indexOf(strWIFIModuleSubRecordToFind) != -1) {

                                                        iEnd = modified.indexOf(strWIFIModuleSubRecordToFind);
                                                        m_moduleType = WiFiModuleTypeValue.DPAC2;
                                                    } else {

                                                        strWIFIModuleSubRecordToFind = "";
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (modified.length() != 0 && iEnd != -1) {
                                        modified = modified.substring(iEnd + strWIFIModuleSubRecordToFind.length());
                                    }

                                    iEnd = modified.indexOf("]");

                                    if (iEnd != -1) {
                                        modified = modified.substring(0, iEnd);
                                    }
                                }

                                // Text narrowed for any of the three network types is unpacked
                                // into pairs exactly like the bracketed lists above; other data
                                // types add nothing for this name.
                                if (m_QueryDataType == QueryDataType.NetworkEthernet ||
                                    m_QueryDataType == QueryDataType.NetworkGeneral ||
                                    m_QueryDataType == QueryDataType.NetworkWireless) {

                                    records = modified.split(":");

                                    for (String subRecord : records) {

                                        if (!subRecord.equals("")) {

                                            name = subRecord.substring(0, subRecord.indexOf(","));
                                            value = subRecord.substring(subRecord.indexOf(",") + 1);

                                            if (settings_dpl.containsKey(name)) {
                                                throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + response);
                                            } else {

                                                if (m_Names.containsKey(name)) {
                                                    settings_dpl.put(name, new NameValue(name, value));

                                                    iFound++;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                    // Scanning stops once as many names are stored as are registered, so records
                    // after that point, including duplicates, are never examined.
                    if (iFound < m_Names.size()) {
                        continue;
                    } else {
                        break;
                    }
                }

            } else {

                // With no query the reply is a module listing: text after the first "Module: " up
                // to "INTERNAL FONTS:\r" holds the modules, and the map stays empty unless both
                // markers are present.
                String strModuleRecordToFind = "Module: ";

                iFound = response.indexOf(strModuleRecordToFind);

                if (iFound != -1) {

                    response = response.substring(iFound + strModuleRecordToFind.length());

                    String strFontsToFind = "INTERNAL FONTS:\r";

                    iFound = response.indexOf(strFontsToFind);

                    if (iFound != -1) {

                        String strFonts = response.substring(iFound);
                        String strModules = response.substring(0, iFound);

                        // Splitting on the marker yields one record per module, and the fonts tail
                        // is appended as the last record.
                        String[] records = strModules.split(strModuleRecordToFind);

                        ArrayList<String> listModules = new ArrayList<String>(Arrays.asList(records));
                        listModules.add(strFonts);


                        for (String record : listModules) {

                            String name;
                            String value;
                            String modified = record;

                            iFound = modified.indexOf(strFontsToFind);

                            // The fonts record is stored under the fixed name "Internal Fonts",
                            // with everything after the marker as its value.
                            if (iFound != -1) {
                                name = "Internal Fonts";
                                value = modified.substring(iFound + strFontsToFind.length());
                            } else {
                                // A module record's name is its first character and its value
                                // starts at index 2, skipping one separator; a record shorter than
                                // two characters throws.
                                name = modified.substring(0, 1);
                                value = modified.substring(2);

                            }

                            if (settings_dpl.containsKey(name)) {
                                throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + strModules);
                            } else {

                                if (m_Names.containsKey(name)) {

                                    // No count is kept on this path, so every module record is
                                    // examined.
                                    settings_dpl.put(name, new NameValue(name, value));
                                }
                            }
                        }
                    }
                }
            }
        }

        return settings_dpl;
    }
}
