package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_EncMode  implements IEnums{
	/**Encryption mode: Electronic Code Book*/
	ECB (0x00),
	/**Encryption mode: Cipher Block Chaining using an IV of 0*/
	CBC (0x01),
	/**DUKPT 3DES encryption mode, use key 1 in cipher block chaining*/
	CBC_3DUKPT_P1 (0x11),
	/**DUKPT 3DES encryption mode, use key 2 in cipher block chaining*/
	CBC_3DUKPT_P2 (0x12),
	/**DUKPT 3DES encryption mode, use key 3 in cipher block chaining*/
	CBC_3DUKPT_P3 (0x13),
	/**DUKPT 3DES encryption mode, use key 4 in cipher block chaining*/
	CBC_3DUKPT_P4 (0x14),
	/**DUKPT 3DES encryption mode, use key 5 in cipher block chaining*/
	CBC_3DUKPT_P5 (0x15),
	/**DUKPT 3DES encryption mode, use key 1 in electronic code book**/
	ECB_3DUKPT_P1 (0x16),
	/**DUKPT 3DES encryption mode, use key 2 in electronic code book**/
	ECB_3DUKPT_P2 (0x17),
	/**DUKPT 3DES encryption mode, use key 3 in electronic code book**/
	ECB_3DUKPT_P3 (0x18),
	/**DUKPT 3DES encryption mode, use key 4 in electronic code book**/
	ECB_3DUKPT_P4 (0x19),
	/**DUKPT 3DES encryption mode, use key 5 in electronic code book**/
	ECB_3DUKPT_P5 (0x1A);
	
	
	
	private final int EncMode_VALUE;

	GEDI_KMS_e_EncMode(int value) {
		EncMode_VALUE = value;
	}
	
	public static GEDI_KMS_e_EncMode valueOf(int value){
		for(GEDI_KMS_e_EncMode keyEncMode : GEDI_KMS_e_EncMode.values()){
			if(keyEncMode.getValue() == value)
				return keyEncMode;
		}
		return null;
	}

	@Override
	public int getValue() {
		return EncMode_VALUE;
	}
}
