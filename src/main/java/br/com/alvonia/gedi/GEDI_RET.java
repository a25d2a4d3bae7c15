/*
 * Defines the integer status codes the layer returns in place of exceptions: 0 means success and
 * every other value names a failure. Small values cover generic outcomes, and values from 10000 up
 * fall into blocks of one hundred, one block per device area such as clock, file system, card
 * readers, key management and package management. Within a block the round value is the area's
 * general error and the values after it refine it. INFO and KBD build GediException objects from
 * these values, and their int-returning adapters hand the resulting code back to callers.
 */
package br.com.alvonia.gedi;

public interface GEDI_RET {
	/**
	 * Only this value signals success; the int-returning adapters return it when the wrapped call
	 * finished without throwing.
	 */
	public final static int OK			    = 0;
	public final static int FUNCTION_NOT_FOUND	= 1;
	public final static int TEST_FAIL			= 2;
	public final static int NULL_PARAMETER	    = 3;
	public final static int INVALID_PARAMETER	= 4;
	public final static int TIMEOUT			    = 5;
	public final static int CANCELLED			= 6;
	public final static int COULD_NOT_ALLOCATE_MEMORY = 7;
	public final static int BUFFER_NOT_ENOUGH	= 8;
	public final static int OUT_OF_BOUNDS		= 9;
	public final static int END_OF_LIST		    = 10;
	public final static int NOT_SUPPORTED		= 11;

	/**
	 * From here on the hundreds give the area: dividing a code by 100 names its block, e.g. 11302
	 * / 100 = 113, which places it in the 11300 smart-card block.
	 */
	public final static int PLATFORM_ERROR		= 10000;
	public final static int MODULE_NOT_FOUND	= 10001;
	public final static int NOT_AVAILABLE		= 10002;
	public final static int LINUX_ERROR	        = 10003;

	public final static int CLOCK_ERROR		    = 10200;

	public final static int CRYPT_ERROR		    = 10300;
	public final static int RSA_GEN_FAIL		= 10301;

	public final static int FS_ERROR			= 10400;
	/**
	 * File-system refinements follow FS_ERROR in one unbroken run from 10401 to 10406.
	 */
	public final static int FS_INVALID_HANDLE	= 10401;
	public final static int FS_INVALID_NAME	    = 10402;
	public final static int FS_ACCESS_DENIED	= 10403;
	public final static int FS_ALREADY_EXIST	= 10404;
	public final static int FS_NOT_EXIST		= 10405;
	public final static int FS_EOF		        = 10406;

	public final static int INFO_ERROR		    = 10500;

	public final static int MSR_ERROR			= 10900;
	public final static int MSR_NO_SWIPE		= 10901;
	public final static int MSR_TRACK_ERROR	    = 10902;

	public final static int SMART_ERROR		    = 11300;
	/**
	 * Smart-card refinements run unbroken from 11301 to 11314 after the general SMART_ERROR.
	 */
	public final static int SMART_ABSENT		= 11301;
	public final static int SMART_COMM_ERROR	= 11302;
	public final static int SMART_MUTE			= 11303;
	public final static int SMART_PARITY_ERROR	= 11304;
	public final static int SMART_EDC_ERROR	    = 11305;
	public final static int SMART_DEACTIVATED_PROTOCOL = 11306;
	public final static int SMART_BAD_TS		= 11307;
	public final static int SMART_ATR_TOO_LONG	= 11308;
	public final static int SMART_INVALID_ATR	= 11309;
	public final static int SMART_TA1_NOT_SUPPORTED = 11310;
	public final static int SMART_PTS_RESPONSE_ERROR = 11311;
	public final static int SMART_PROCEDURE_BYTE_CONFLICT = 11312;
	public final static int SMART_POWER_FAILED	= 11313;
	public final static int SMART_NOT_ACTIVATED	= 11314;

	public final static int SYS_ERROR		    = 11400;

	/**
	 * Contactless-reader codes form the 11600 block, with refinements from 11601 to 11606.
	 */
	public final static int CL_ERROR			= 11600;
	public final static int CL_NO_RESPONSE		= 11601;
	public final static int CL_COLLISION		= 11602;
	public final static int CL_PROTOCOL_ERROR	= 11603;
	public final static int CL_BYTE_ERROR		= 11604;
	public final static int CL_SN			    = 11605;
	public final static int CL_CRC_ERROR		= 11606;

	// KMS Errors
	public final static int KMS_ERROR		        = 12200;
	/**
	 * The key-management block starts at 12200, above the package-management block declared after
	 * it; the order of declarations has no effect on the values.
	 */
	public final static int KMS_INVALID_OPERATION	= 12201;
	public final static int KMS_INVALID_KEY		    = 12202;
	public final static int KMS_INVALID_LENGTH	    = 12203;
	public final static int KMS_INVALID_PURPOSE	    = 12204;
	public final static int KMS_INVALID_TYPE		= 12205;
	public final static int KMS_INVALID_INDEX		= 12206;
	public final static int KMS_INVALID_MODE		= 12207;
	public final static int KMS_INVALID_KCV		    = 12208;
	public final static int KMS_INVALID_CERTIFICATE = 12209;
	public final static int KMS_INVALID_HASH		= 12210;
	public final static int KMS_KEY_NOT_UNIQUE		= 12211;
	public final static int KMS_KEY_ON_COOLDOWN	    = 12212;
	public final static int KMS_KEY_EXPIRED		    = 12213;
	public final static int KMS_USER_CANCELLED	    = 12214;
	public final static int KMS_NULL_PIN			= 12215;
	public final static int KMS_INVALID_PIN_LEN	    = 12216;
	public final static int KMS_PINMODE_ACTIVE		= 12217;
	public final static int KMS_PINMODE_INACTIVE	= 12218;
	public final static int KMS_PINMODE_NO_KEY		= 12219;
	public final static int KMS_INVALID_KEK		    = 12220;
	public final static int KMS_FULL			    = 12221;

	// PM Errors
	public final static int PM_ERROR		 		= 12100;
	/**
	 * Package-management refinements run from 12101 to 12109 after the general PM_ERROR.
	 */
	public final static int PM_INVALID_AP		 	= 12101;
	public final static int PM_FULL			 		= 12102;
	public final static int PM_INVALID_FILE 		= 12103;
	public final static int PM_ULD_FAIL	 			= 12104;
	public final static int PM_SEAL_ERROR 			= 12105;
	public final static int PM_SIGN_ERROR 			= 12106;
	public final static int PM_NOT_SEALED 			= 12107;
	public final static int PM_ALREADY_SEALED 		= 12108;
	public final static int PM_AP_NAME_REPEATED 	= 12109;
}
