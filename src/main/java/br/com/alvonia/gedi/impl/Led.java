/*
 * Checks a contactless LED identifier and ignores the start flag. Numbered IDs 1 to 4 share cases
 * with blue, red, green and orange, in that order. Each accepted pair only breaks out of the
 * switch, and any other ID raises NOT_SUPPORTED with the ID in the message.
 */
package br.com.alvonia.gedi.impl;

import br.com.alvonia.gedi.LED;
import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

public class Led extends LED {

    private LED led;

    @Override
    public void Set(GEDI_LED_e_Id eLED, boolean start) throws GediException {
        try {
            // A null eLED makes this switch throw NullPointerException, which the last catch then
            // wraps in a GediException.
            switch (eLED) {
                case GEDI_LED_ID_CONTACTLESS_1:
                case GEDI_LED_ID_CONTACTLESS_BLUE: {
                    break;
                }
                case GEDI_LED_ID_CONTACTLESS_2:
                case GEDI_LED_ID_CONTACTLESS_RED: {
                   break;
                }
                case GEDI_LED_ID_CONTACTLESS_3:
                case GEDI_LED_ID_CONTACTLESS_GREEN: {
                    break;
                }
                case GEDI_LED_ID_CONTACTLESS_4:
                case GEDI_LED_ID_CONTACTLESS_ORANGE: {
                    break;
                }
                default:
                    throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[Set] Parameter eLED: " + eLED + " not supported.");

            }
        } catch (GediException ex) {
            // The exception is rethrown as is, so the NOT_SUPPORTED code is not replaced by the
            // generic wrap below.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Set] error.", ex);
        }
    }
}
