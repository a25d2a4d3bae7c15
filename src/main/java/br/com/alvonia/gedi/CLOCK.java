/*
 * Base for the clock device whose four public get and set methods throw NOT_AVAILABLE unless a
 * subclass overrides them. The package-private RTCGet and RTCSet overloads adapt RTCGet() and
 * RTCSet(rtc) to status codes. They pass one byte per date or time field, through one-element
 * arrays for reading and plain bytes for writing.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ICLOCK;
import br.com.alvonia.gedi.structs.GEDI_CLOCK_st_RTC;

/**
 * Real-time clock
 */
public abstract class CLOCK implements ICLOCK {

    public GEDI_CLOCK_st_RTC RTCFGet() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void RTCFSet(GEDI_CLOCK_st_RTC rtc) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public GEDI_CLOCK_st_RTC RTCGet() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void RTCSet(GEDI_CLOCK_st_RTC rtc) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    int RTCGet(final byte[] year, final byte[] month, final byte[] day, final byte[] hour, final byte[] minute,
            final byte[] second, final byte[] dow) {
        // Each out-array receives its field at index 0 in the order year to day of week. A
        // zero-length array makes the copy throw and return CLOCK_ERROR, leaving the earlier
        // arrays already filled.
        try {
            GEDI_CLOCK_st_RTC rtc = RTCGet();
            year[0] = rtc.bYear;
            month[0] = rtc.bMonth;
            day[0] = rtc.bDay;
            hour[0] = rtc.bHour;
            minute[0] = rtc.bMinute;
            second[0] = rtc.bSecond;
            dow[0] = rtc.bDoW;
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        } catch (Exception e) {
            return GEDI_RET.CLOCK_ERROR;
        }
        return GEDI_RET.OK;
    }

    int RTCSet(final byte year, final byte month, final byte day, final byte hour, final byte minute,
            final byte second, final byte dow) {
        // The seven bytes are packed unchanged into a new struct, with no range check here, so a
        // month of 13 reaches RTCSet(rtc) as given.
        GEDI_CLOCK_st_RTC rtc = new GEDI_CLOCK_st_RTC();
        rtc.bYear = year;
        rtc.bMonth = month;
        rtc.bDay = day;
        rtc.bHour = hour;
        rtc.bMinute = minute;
        rtc.bSecond = second;
        rtc.bDoW = dow;
        try {
            RTCSet(rtc);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
        return GEDI_RET.OK;
    }
}
