package br.com.alvonia.gedi.exceptions;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;

/**
 * Signals that an GEDI Exception of some sort has occurred.
 *
 * This class is for any exception that is thrown in GEDI.
 */
public class GediException extends Exception {

    protected GEDI_e_Ret mErrorCode;

    /**
     * Constructs a GediException with the error code.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     */
    public GediException(int errorCode) {
        this(errorCode, null, null);
    }

    /**
     * Constructs a GediException with the error code and an additional message.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     * @param message   The detail message.
     */
    public GediException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    /**
     * Constructs a GediException with the error code and a underlying cause that can be used to get additional information.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     * @param cause     The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public GediException(int errorCode, Throwable cause) {
        this(errorCode, null, cause);
    }

    /**
     * Constructs a GediException with the error code, an additional message and a underlying cause that can be used to get additional information.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     * @param message   The detail message.
     * @param cause     The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public GediException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.mErrorCode = GEDI_e_Ret.valueOf(errorCode);
    }

    /**
     * Constructs a GediException with the error code.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     */
    public GediException(GEDI_e_Ret errorCode) {
        this(errorCode, null, null);
    }

    /**
     * Constructs a GediException with the error code and an additional message.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     * @param message   The detail message.
     */
    public GediException(GEDI_e_Ret errorCode, String message) {
        this(errorCode, message, null);
    }

    /**
     * Constructs a GediException with the error code and a underlying cause that can be used to get additional information.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     * @param cause     The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public GediException(GEDI_e_Ret errorCode, Throwable cause) {
        this(errorCode, null, cause);
    }

    /**
     * Constructs a GediException with the error code, an additional message and a underlying cause that can be used to get additional information.
     *
     * @param errorCode Error code returned by GEDI kernel modules.
     * @param message   The detail message.
     * @param cause     The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public GediException(GEDI_e_Ret errorCode, String message, Throwable cause) {
        super(message, cause);
        this.mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(this.getClass().getSimpleName());
        stringBuilder.append("(");
        stringBuilder.append(mErrorCode);
        stringBuilder.append(")");

        if (this.getMessage() != null) {
            stringBuilder.append("; Message: ");
            stringBuilder.append(this.getMessage());
        }

        if (this.getCause() != null) {
            stringBuilder.append("; Cause: ");
            stringBuilder.append(this.getCause());
        }

        return stringBuilder.toString();
    }

    /**
     * Get the error code of this exception.
     *
     * @return Error code returned by GEDI kernel modules.
     * @see GEDI_e_Ret
     */
    public GEDI_e_Ret getErrorCode() {
        return mErrorCode;
    }

}
