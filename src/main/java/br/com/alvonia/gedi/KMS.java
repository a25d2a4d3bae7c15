/*
 * Key management base class in which each object-typed method throws NOT_AVAILABLE until a
 * subclass overrides it. The int-based overloads wrap them for callers that pass plain codes: they
 * convert int codes to enums with valueOf, call the object method, copy results into
 * caller-supplied arrays and turn exceptions into int status codes. The integer KEYTYPE_ and
 * KEYPURPOSE_ constants are the codes that St_SaveKey turns into readable names.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.Utils;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IKMS;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_CapturePINBlockInfo;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

import java.util.List;

/**
 * Provides key management services.
 */
public abstract class KMS implements IKMS {

	/**
	 * Key type codes matched by St_SaveKey.getKeyType; any other value is described as "Unknown".
	 */
	public static final int KEYTYPE_DES = 0x00;
	public static final int KEYTYPE_TDES = 0x01;
	public static final int KEYTYPE_DUKPT_DES = 0x02;
	public static final int KEYTYPE_DUKPT_TDES = 0x03;
	public static final int KEYTYPE_AES = 0x04;
	public static final int KEYTYPE_RSA = 0x05;

	/**
	 * Key purpose codes matched by St_SaveKey.getKeyPurpose; any other value is described as
	 * "Unknown".
	 */
	public static final int KEYPURPOSE_PIN = 0x00;
	public static final int KEYPURPOSE_DATA = 0x01;
	public static final int KEYPURPOSE_KEK = 0x02;
	public static final int KEYPURPOSE_SRED = 0x03;
	public static final int KEYPURPOSE_AUTH = 0x04;

	public static final int OP_ENCRYPT = 0x00;
	public static final int OP_DECRYPT = 0x01;

	/**
	 * Saves a plain key. \n Note: key ksn can be null.
	 * 
	 * @param stKey
	 *            key plained
	 * @throws GediException
	 */
	public void SavePlainKey(GEDI_KMS_st_SaveKey stKey) throws GediException {
		// This default is what the int overload of SavePlainKey catches and reports as an error
		// code.
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIdx)
			throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public byte[] KCVGet(GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int uiKeyIdx)
			throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE eKeyType,GEDI_KMS_e_KEYPURPOSE eKeyPurpose, int udKeyIdx)
			throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data stData) throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(GEDI_KMS_st_Control stControl, boolean bEnableSound,
			GEDI_KMS_st_Data stKeys, List<GEDI_KMS_st_PINBlock> listPINBlock) throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public void Reset() throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	/**
	 * Wraps the arguments in a GEDI_KMS_st_SaveKey with version byte 0 and returns OK's value or
	 * the exception's error code. Only GediException is caught, so any other exception reaches the
	 * caller.
	 */
	public int SavePlainKey(final int keyType, final int keyPurpose, final int keyIndex, final byte[] key,
			final byte[] ksn) {
		try {
			SavePlainKey(new GEDI_KMS_st_SaveKey((byte) 0, GEDI_KMS_e_KEYTYPE.valueOf(keyType),
					GEDI_KMS_e_KEYPURPOSE.valueOf(keyPurpose), keyIndex, key, ksn));
			return GEDI_e_Ret.OK.getValue();
		} catch (GediException e) {
			return e.getErrorCode().getValue();
		}
	}

	/**
	 * Maps the boolean result to a status: true gives OK and false gives TEST_FAIL. A
	 * GediException is printed and its code returned instead.
	 */
	public int KeyPresenceTest(final int keyType, final int keyPurpose, final int keyIndex) {
		boolean result;
		try {
			result = KeyPresenceTest(GEDI_KMS_e_KEYTYPE.valueOf(keyType), GEDI_KMS_e_KEYPURPOSE.valueOf(keyPurpose),
					keyIndex);
		} catch (GediException e) {
			e.printStackTrace();
			return e.getErrorCode().getValue();
		}
		return result ? GEDI_RET.OK : GEDI_RET.TEST_FAIL;
	}

	/**
	 * Copies exactly the first 3 bytes of the KCV into outputKCV, so the buffer must hold at least
	 * 3. A shorter or null KCV, or a smaller buffer, makes arraycopy throw, and that is reported
	 * as KMS_ERROR.
	 */
	int KCVGet(final int keyType, final int keyPurpose, final int keyIndex, final byte[] outputKCV) {
		try {
			final byte[] kcv = KCVGet(GEDI_KMS_e_KEYTYPE.valueOf(keyType), GEDI_KMS_e_KEYPURPOSE.valueOf(keyPurpose),
					keyIndex);

			System.arraycopy(kcv, 0, outputKCV, 0, 3);
		} catch (GediException e) {
			return e.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.KMS_ERROR;
		}

		return GEDI_RET.OK;
	}

	/**
	 * Copies exactly 10 KSN bytes into ksn. A shorter result or buffer throws inside arraycopy,
	 * which is reported as KMS_ERROR.
	 */
	int DUKPTKSNGet(final int keyType, final int keyPurpose, final int keyIndex, final byte[] ksn) {
		try {
			final byte[] ret = DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.valueOf(keyType),
					GEDI_KMS_e_KEYPURPOSE.valueOf(keyPurpose), keyIndex);
			System.arraycopy(ret, 0, ksn, 0, 10);
		} catch (GediException e) {
			return e.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.KMS_ERROR;
		}

		return GEDI_RET.OK;
	}

	/**
	 * Builds a GEDI_KMS_st_Data with version 0 and copies the whole result into outputData,
	 * storing its size in outputLen[0]. For example, a 16-byte result sets outputLen[0] to 16 and
	 * needs outputData of at least 16 bytes, otherwise KMS_ERROR is returned.
	 */
	public int EncryptData(int opCode, int keyType, int keyIndex, int encryptMode, byte[] inputData, byte[] extKey,
			byte[] IV, byte[] outputData, int[] outputLen, byte[] ksn) {
		try {
			GEDI_KMS_st_Data stData = new GEDI_KMS_st_Data((byte) 0, GEDI_KMS_e_OP.valueOf(opCode),
					GEDI_KMS_e_KEYTYPE.valueOf(keyType), keyIndex, GEDI_KMS_e_EncMode.valueOf(encryptMode), inputData,
					extKey, IV);
			GEDI_KMS_st_Data stRet = EncryptData(stData);
			System.arraycopy(stRet.abOutput, 0, outputData, 0, stRet.abOutput.length);
			outputLen[0] = stRet.abOutput.length;

			// When the result carries no KSN, the caller's ksn array is left as it was.
			if(stRet.abKSN != null) {
				System.arraycopy(stRet.abKSN, 0, ksn, 0, stRet.abKSN.length);
			}
		} catch (GediException e1) {
			e1.printStackTrace();
			return e1.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.KMS_ERROR;
		}
		return GEDI_RET.OK;
	}

	/**
	 * These two return NOT_AVAILABLE directly rather than delegating, so a subclass must override
	 * them to support PIN entry.
	 */
	public int CapturePIN(int minPinLength, int maxPinLength, int keyIndex, int timeout, boolean visibleEntry, GEDI_KMS_st_Control.Callbacks callbacks, boolean bEnableSound, byte[] pinBlock, int[] pinBlockLength) {
		return GEDI_RET.NOT_AVAILABLE;
	}

	public int GetPINBlock(int format, int keyType, byte[] pan, int keyIndex, String keyData, byte[] ipEK, byte[] pinBlock) {
		return GEDI_RET.NOT_AVAILABLE;
	}

	/**
	 * Key record held as plain int codes, whose getDescription renders it as semicolon-separated
	 * text.
	 */
	public static class St_SaveKey {

		public byte bVersion;
		public int eKeyType;
		public int eKeyPurpose;
		public int uiKeyIndex;
		public int uiKeyLen;
		public byte[] abKey;
		public byte[] abKSN;

		String getKeyType() {

			switch (this.eKeyType) {
				case KEYTYPE_DES:
					return "DES";
				case KEYTYPE_TDES:
					return "TDES";
				case KEYTYPE_DUKPT_DES:
					return "DUKPT_DES";
				case KEYTYPE_DUKPT_TDES:
					return "DUKPT_TDES";
				case KEYTYPE_AES:
					return "AES";
				case KEYTYPE_RSA:
					return "RSA";
				default:
					return "Unknown";
			}
		}

		String getKeyPurpose() {
			switch (this.eKeyPurpose) {
				case KEYPURPOSE_PIN:
					return "PIN";
				case KEYPURPOSE_DATA:
					return "DATA";
				case KEYPURPOSE_KEK:
					return "KEK";
				case KEYPURPOSE_SRED:
					return "SRED";
				case KEYPURPOSE_AUTH:
					return "AUTH";
				default:
					return "Unknown";
			}
		}

		/**
		 * For eKeyType 1, eKeyPurpose 0 and uiKeyIndex 3 the text starts "Type: TDES;Purpose:
		 * PIN;Index: 3;Key: " followed by the key in hex. uiKeyLen is passed to the hex helper
		 * together with abKey, so the key material appears in the returned string.
		 */
		public String getDescription() {

			StringBuffer sb = new StringBuffer();

			sb.append("Type: ").append(getKeyType()).append(";");
			sb.append("Purpose: ").append(getKeyPurpose()).append(";");
			sb.append("Index: ").append(this.uiKeyIndex).append(";");
			sb.append("Key: ").append(Utils.byteArrayToHexString(this.abKey, this.uiKeyLen)).append(";");
			// The KSN part is appended only when abKSN is present, and it has no trailing
			// semicolon.
			if (this.abKSN != null) {
				sb.append("KSN: ").append(Utils.byteArrayToHexString(this.abKSN));
			}

			return sb.toString();
		}
	}
}
