/*
 * Adapts the cryptographic calls to status codes. Each package-private overload wraps its
 * object-returning counterpart in an Op lambda and hands it to copy, which writes the result into
 * the caller's out buffer. RNG asks for exactly out.length bytes. DES first cuts the key and data
 * slices given by offset and length.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ICRYPT;

import java.util.Arrays;

/**
 * Cryptography
 */
public abstract class CRYPT implements ICRYPT {

    int RNG(final byte[] out) {
        return copy(() -> RNG(out.length), out);
    }

    int SHA1(final byte[] data, final byte[] out) {
        return copy(() -> SHA1(data), out);
    }

    int RSA(final byte[] key, final byte[] modulus, final byte[] data, final byte[] out) {
        return copy(() -> RSA(key, modulus, data), out);
    }

    int DES(final GEDI_CRYPT_e_Op op, final byte[] key, final int keyOffset, final int keyLength,
            final byte[] data, final int dataOffset, final int dataLength, final byte[] out) {
        return copy(() -> DES(op, Arrays.copyOfRange(key, keyOffset, keyOffset + keyLength),
                Arrays.copyOfRange(data, dataOffset, dataOffset + dataLength)), out);
    }

    private interface Op {
        byte[] run() throws Exception;
    }

    /**
     * Returns OK after copying, the GediException's code, or CRYPT_ERROR for any other exception,
     * including an out buffer shorter than the result.
     */
    private static int copy(Op op, byte[] out) {
        try {
            byte[] ret = op.run();
            System.arraycopy(ret, 0, out, 0, ret.length);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        } catch (Exception e) {
            return GEDI_RET.CRYPT_ERROR;
        }
        return GEDI_RET.OK;
    }
}
