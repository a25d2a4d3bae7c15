/*
 * Filters the files listed for a query down to those whose type is "EZ Stored Format".
 */
package welvatro.printer.configuration.dpl;

import java.util.ArrayList;
import java.util.List;

public class StoredFormat_DPL extends MemoryModules_DPL {

	/**
	 * Keeps getFiles order and needs an exact, case-sensitive type match; returns an empty array
	 * when nothing matches.
	 */
	public FileInformation[] getStoredFormats(String strQuery) {

		FileInformation[] fdi = getFiles(strQuery);

		List<FileInformation> fdiStoredFormats = new ArrayList<FileInformation>();
		
		for (FileInformation fii : fdi) {
			
			if (fii.getFileType().equals("EZ Stored Format"))
				fdiStoredFormats.add(fii);
		}
		
		return fdiStoredFormats.toArray(new FileInformation[fdiStoredFormats.size()]);
	}
}
