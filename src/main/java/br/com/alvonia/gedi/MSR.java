/*
 * Magnetic stripe reader base class whose object methods throw NOT_AVAILABLE unless overridden.
 * The int overloads copy the tracks or per-track error codes into caller arrays and return an int
 * status.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IMSR;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;

/**
 * Magnetic Stripe Reader
 */
public abstract class MSR implements IMSR {

	public GEDI_MSR_st_Tracks Read() throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public GEDI_MSR_st_LastErrors LastErrorGet() throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public int Read(final byte[] track1, final int[] track1Length, final byte[] track2, final int[] track2Length,
			final byte[] track3, final int[] track3Length) {

		GEDI_MSR_st_Tracks tracks;
		try {
			tracks = Read();
			// A null result means no card was swiped and is reported as MSR_NO_SWIPE rather than
			// as an error.
			if (tracks == null) {
				return GEDI_RET.MSR_NO_SWIPE;
			}

			// Each length is stored before its buffer is copied. Caller buffers must be at least
			// as long as the tracks, and a null track buffer or a buffer that is too small ends in
			// MSR_ERROR.
			track1Length[0] = tracks.abTk1Buf.length;
			track2Length[0] = tracks.abTk2Buf.length;
			track3Length[0] = tracks.abTk3Buf.length;

			System.arraycopy(tracks.abTk1Buf, 0, track1, 0, track1Length[0]);
			System.arraycopy(tracks.abTk2Buf, 0, track2, 0, track2Length[0]);
			System.arraycopy(tracks.abTk3Buf, 0, track3, 0, track3Length[0]);

		} catch (GediException e) {
			return e.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.MSR_ERROR;
		}

		return GEDI_RET.OK;
	}

	/**
	 * Only GediException is caught here, so a null error struct or null track error throws to the
	 * caller.
	 */
	public int LastErrorGet(final int[] ptk1Err, final int[] ptk2Err, final int[] ptk3Err) {
		GEDI_MSR_st_LastErrors teErrors;
		try {
			teErrors = LastErrorGet();
			ptk1Err[0] = teErrors.peTk1Err.getValue();
			ptk2Err[0] = teErrors.peTk2Err.getValue();
			ptk3Err[0] = teErrors.peTk3Err.getValue();
		} catch (GediException e) {
			return e.getErrorCode().getValue();
		}

		return GEDI_RET.OK;
	}
}
