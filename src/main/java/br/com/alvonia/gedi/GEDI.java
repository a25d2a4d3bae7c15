/*
 * Declares an accessor for each device object and holds the single process-wide instance.
 * VersionGet turns the version string into out-parameter numbers for callers that expect status
 * codes.
 */
package br.com.alvonia.gedi;

import android.app.Activity;

import br.com.alvonia.gedi.impl.Gedi;
import br.com.alvonia.gedi.interfaces.IGEDI;

/**
 * Entry point of the SDK: one instance per process, reached through getInstance.
 */
public abstract class GEDI implements IGEDI {

    private static IGEDI mInstance;

    /**
     * Synchronized so that concurrent first calls build only one Gedi. The activity passed on any
     * later call is ignored, since the first instance is kept.
     */
    public static synchronized IGEDI getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new Gedi(activity);
        }
        return mInstance;
    }

    public abstract KBD getKBD();

    public abstract CL getCL();

    public abstract INFO getINFO();

    public abstract LED getLED();

    public abstract PM getPM();

    public abstract PRNTR getPRNTR();

    public abstract CLOCK getCLOCK();

    public abstract CRYPT getCRYPT();

    public abstract KMS getKMS();

    public abstract MSR getMSR();

    public abstract SMART getSMART();

    public abstract SYS getSYS();

    /**
     * Splits the version string "major.minor.build" into its numbers.
     */
    int VersionGet(int[] major, int[] minor, int[] build, long[] buildDoubleWord) {
        try {
            // Fewer than three parts or a non-numeric part returns NOT_AVAILABLE, and extra parts
            // are ignored. For example, "4.12.7" gives 4, 12 and 7, with buildDoubleWord repeating
            // 7.
            String[] parts = VersionGet().split("\\.");
            major[0] = Integer.parseInt(parts[0]);
            minor[0] = Integer.parseInt(parts[1]);
            build[0] = Integer.parseInt(parts[2]);
            buildDoubleWord[0] = build[0];
        } catch (Exception e) {
            return GEDI_RET.NOT_AVAILABLE;
        }
        return GEDI_RET.OK;
    }
}
