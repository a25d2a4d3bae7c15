package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

public enum GEDI_e_Ret implements IEnums {
    /**
     * Successful operation.
     */
    OK(0x00000000),
    /**
     * Function not found.
     */
    FUNCTION_NOT_FOUND(0x00000001),
    /**
     * Feature test failed.	
     */
    TEST_FAIL(0x00000002),
    /**
     * Parameter can't be NULL.
     */
    NULL_PARAMETER(0x00000003),
    /**
     * Invalid parameter.
     */
    INVALID_PARAMETER(0x00000004),
    /**
     * Operation timeout.
     */
    TIMEOUT(0x00000005),
    /**
     * Operation cancelled.
     */
    CANCELLED(0x00000006),
    /**
     * Could not allocate memory.
     */
    COULD_NOT_ALLOCATE_MEMORY(0x00000007),
    /**
     * The buffer is less than necessary.
     */
    BUFFER_NOT_ENOUGH(0x00000008),
    /**
     * The value is out of bounds.
     */
    OUT_OF_BOUNDS(0x00000009),
    /**
     * End of list.
     */
    END_OF_LIST(0x0000000A),
    /**
     * Feature not supported
     */
    NOT_SUPPORTED(0x0000000B),
    /**
     * Generic platform error.
     */
    PLATFORM_ERROR(0x00002710),
    /**
     * Module not found.
     */
    MODULE_NOT_FOUND(0x00002711),
    /**
     * Resource not available.
     */
    NOT_AVAILABLE(0x00002712),
    /**
     * Linux error.
     */
    LINUX_ERROR(0x00002713),
    /**
     *  Generic Audio error.
     */
    AUDIO_ERROR(0x00002774),
    /**
     * Buzzer not found.
     */
    AUDIO_BUZZER_NOT_EXIST(0x00002775),
    /**
     * Generic Clock error.
     */
    CLOCK_ERROR(0x000027D8),
    /**
     * Generic Cryp error.
     */
    CRYPT_ERROR(0x0000283C),
    /**
     *  Fail on generate RSA key.
     */
    RSA_GEN_FAIL(0x0000283D),
    /**
     * Generic File system error.
     */
    FS_ERROR(0x000028A0),
    /**
     *  Invalide file handle.
     */
    FS_INVALID_HANDLE(0x000028A1),
    /**
     * Invalid file name.
     */
    FS_INVALID_NAME(0x000028A2),
    /**
     * Access not permitted.
     */
    FS_ACCESS_DENIED(0x000028A3),
    /**
     * The file or directory already exists.
     */
    FS_ALREADY_EXIST(0x000028A4),
    /**
     *  The file or path was not found.
     */
    FS_NOT_EXIST(0x000028A5),
    /**
     * End of file or directory reached.
     */
    FS_EOF(0x000028A6),
    /**
     * 	Generic System Info error
     */
    INFO_ERROR(0x00002904),
    /**
     * 	Generic keyboard error.
     */
    KBD_ERROR(0x00002968),
    /**
     * 	Keyboard in use.
     */
    KBD_IN_USE(0x00002969),
    /**
     * Generic LCD error.
     */
    LCD_ERROR(0x000029CC),
    /**
     *  Invalid font or font file.
     */
    LCD_FONT_ERROR(0x000029CD),
    /**
     * Generic Led error.
     */
    LED_ERROR(0x00002A30),
    /**
     * LED not found.
     */
    LED_NOT_EXIST(0x00002A31),
    /**
     * Generic backlight Led error.
     */
    LED_BACKLIGHT_ERROR(0x00002A32),
    /**
     * Backlight LED not found.
     */
    LED_BACKLIGHT_NOT_EXIST(0x00002A33),
    /**
     * Generic MSR error.
     */
    MSR_ERROR(0x00002A94),
    /**
     * No card to be read.
     */
    MSR_NO_SWIPE(0x00002A95),
    /**
     * Track cannot be read.
     */
    MSR_TRACK_ERROR(0x00002A96),
    /**
     * Generic power error.
     */
    POWER_ERROR(0x00002AF8),
    /**
     * No battery.
     */
    POWER_NO_BATTERY(0x00002AF9),
    /**
     * No external power source.
     */
    POWER_NO_EXT_POWER(0x00002AFA),
    /**
     * Battery busy.
     */
    POWER_BATTERY_BUSY(0x00002AFB),
    /**
     * Generic printer error.
     */
    PRNTR_ERROR(0x00002B5C),
    /**
     * Path too long for TTF font.
     */
    PRNTR_FONT_PATH_LEN(0x00002B5D),
    /**
     * Printer is not ready.
     */
    PRNTR_NOT_READY(0x00002B5E),
    /**
     * Printer is out of paper.
     */
    PRNTR_OUT_OF_PAPER(0x00002B5F),
    /**
     * Generic RS232 error.
     */
    RS232_ERROR(0x00002BC0),
    /**
     * Port not open.
     */
    RS232_NOT_OPEN(0x00002BC1),
    /**
     * Port busy.
     */
    RS232_BUSY(0x00002BC2),
    /**
     * Generic Smart Card error.
     */
    SMART_ERROR(0x00002C24),
    /**
     * Smart Card not inserted.
     */
    SMART_ABSENT(0x00002C25),
    /**
     *  Smart Card communication error.
     */
    SMART_COMM_ERROR(0x00002C26),
    /**
     * Smart Card is mute.
     */
    SMART_MUTE(0x00002C27),
    /**
     * Smart Card parity error.
     */
    SMART_PARITY_ERROR(0x00002C28),
    /**
     * Smart card EDC error.
     */
    SMART_EDC_ERROR(0x00002C29),
    /**
     * Smart card deactivated protocol.
     */
    SMART_DEACTIVATED_PROTOCOL(0x00002C2A),
    /**
     * Smart Card bad response on TS byte.
     */
    SMART_BAD_TS(0x00002C2B),
    /**
     * Smart card ATR too long.
     */
    SMART_ATR_TOO_LONG(0x00002C2C),
    /**
     * Smart Card invalid ATR
     */
    SMART_INVALID_ATR(0x00002C2D),
    /**
     * TA1 not supported.
     */
    SMART_TA1_NOT_SUPPORTED(0x00002C2E),
    /**
     * PTS response error.
     */
    SMART_PTS_RESPONSE_ERROR(0x00002C2F),
    /**
     * Conflict in procedure byte.
     */
    SMART_PROCEDURE_BYTE_CONFLICT(0x00002C30),
    /**
     * Failed to power the Smart Card.
     */
    SMART_POWER_FAILED(0x00002C31),
    /**
     * Smart Card not activated.
     */
    SMART_NOT_ACTIVATED(0x00002C32),
    /**
     * Generic System error.
     */
    SYS_ERROR(0x00002C88),
    /**
     * Generic USB error.
     */
    USB_ERROR(0x00002CEC),
    /**
     * USB port not open.
     */
    USB_NOT_OPEN(0x00002CED),
    /**
     * USB port is busy.
     */
    USB_BUSY(0x00002CEE),
    /**
     * USB port is already open.
     */
    USB_ALREADY_OPEN(0x00002CEF),
    /**
     * Generic CL error.
     */
    CL_ERROR(0x00002D50),
    /**
     * The card did not answer.
     */
    CL_NO_RESPONSE(0x00002D51),
    /**
     * Anti-collision error.
     */
    CL_COLLISION(0x00002D52),
    /**
     * Protocol error.
     */
    CL_PROTOCOL_ERROR(0x00002D53),
    /**
     * A parity error occurred.
     */
    CL_BYTE_ERROR(0x00002D54),
    /**
     * A wrong SN was received.
     */
    CL_SN(0x00002D55),
    /**
     * A CRC error occurred.
     */
    CL_CRC_ERROR(0x00002D56),
    /**
     * Generic Mifare error.
     */
    CL_MF_ERROR(0x00002D5A),
    /**
     * Error on Mifare Authenticate
     */
    CL_MF_AUTHENTICATE(0x00002D5B),
    /**
     * Invalid key type for Mifare command.
     */
    CL_MF_KEY_INVALID_TYPE(0x00002D5C),
    /**
     * Invalid card type for Mifare command.
     */
    CL_MF_TYPE_ERROR(0x00002D5D),
    /**
     * Generic BT error code.
     */
    BT_ERROR(0x00002DB4),
    /**
     * Operation in progress.
     */
    BT_PROCESSING(0x00002DB5),
    /**
     * Error while scanning.
     */
    BT_SCAN_FAILED(0x00002DB6),
    /**
     * Could not initialize BT or open connection to the device.
     */
    BT_CONNECT_FAILED(0x00002DB7),
    /**
     * Device PIN, address invalid or incomplete.
     */
    BT_INVALID_CONFIG(0x00002DB8),
    /**
     * Already initialized.
     */
    BT_ALREADY_OPEN(0x00002DB9),
    /**
     * An error has occurred on a command request.
     */
    BT_CMD_FAIL(0x00002DBA),
    /**
     * BT is not initialized.
     */
    BT_NOT_INITIALIZED(0x00002DBB),
    /**
     * BT is initialized  but no connection was established to the device.
     */
    BT_NOT_CONNECTED(0x00002DBC),
    /**
     * Device not paired.
     */
    BT_NOT_PARIED(0x00002DBD),
    /**
     * Generic ETH error.
     */
    ETH_ERROR(0x00002E18),
    /**
     * ETH port not open.
     */
    ETH_NOT_OPEN(0x00002E19),
    /**
     * port is not online.
     */
    ETH_NOT_ONLINE(0x00002E1A),
    /**
     * 	ETH port is already open.
     */
    ETH_ALREADY_OPEN(0x00002E1B),
    /**
     * An error has occurred on a previous transmitting operation.
     */
    ETH_TX_BUSY(0x00002E1C),
    /**
     * An error has occurred on a command request.
     */
    ETH_CMD_FAIL(0x00002E1D),
    /**
     * Error while query DNS.
     */
    ETH_DNS_ERROR(0x00002E1E),
    /**
     * failed to communicate with FTP.
     */
    ETH_FTP_ERROR(0x00002E1F),
    /**
     * Generic GSM error code.
     */
    GSM_ERROR(0x00002E7C),
    /**
     * GSM is not opened.
     */
    GSM_NOT_OPEN(0x00002E7D),
    /**
     * Operation in progress.
     */
    GSM_PROCESSING(0x00002E7E),
    /**
     * Error on open a socket.
     */
    GSM_CONNECT_FAILED(0x00002E7F),
    /**
     * Failed to authenticate credential.
     */
    GSM_AUTH_FAIL(0x00002E80),
    /**
     * Failed to read signal strength.
     */
    GSM_SIGNAL_FAIL(0x00002E81),
    /**
     * A command AT has failed.
     */
    GSM_CMD_FAIL(0x00002E82),
    /**
     * Could not obtain signal.
     */
    GSM_NO_NETWORK(0x00002E83),
    /**
     * Generic SIM error.
     */
    GSM_SIM_FAIL(0x00002E86),
    /**
     * 	SIM is not initialized.
     */
    GSM_SIM_NOT_INITIALIZED(0x00002E87),
    /**
     * 	SIM is already initialized.
     */
    GSM_SIM_ALREADY_INITIALIZED(0x00002E88),
    /**
     * Generic GPRS error.
     */
    GSM_GPRS_ERROR(0x00002E90),
    /**
     * Failed to insert  SIM
     */
    GSM_SIM_NOT_INSERTED(0x00002E9A),
    /**
     * PIN number required to unlock the SIM..
     */
    GSM_SIM_PIN_REQUIRED(0x00002E9B),
    /**
     * The SIM is busy.
     */
    GSM_SIM_BUSY(0x00002E9C),
    /**
     * Time out to connect to the network.
     */
    GSM_NETWORK_TIMEOUT(0x00002E9D),
    /**
     * The network is not allowed.
     */
    GSM_NETWORK_NOT_ALLOWED(0x00002E9E),
    /**
     * Operation not allowed.
     */
    GSM_OPERATION_NOT_ALLOWED(0x00002E9F),
    /**
     * SIM has been blocked.
     */
    GSM_SIM_BLOCKED(0x00002EA0),
    /**
     * No service on plmn not allowed.
     */
    GSM_PLMN_NOT_ALLOWED(0x00002EA1),
    /**
     * No service on gprs not allowed.
     */
    GSM_GPRS_NOT_ALLOWED(0x00002EA2),
    /**
     * GPRS undefined error.
     */
    GSM_GPRS_UNKNOWN_ERROR(0x00002EA3),
    /**
     * GPRS protocol error.
     */
    GSM_PROTOCOL_ERROR(0x00002EA4),
    /**
     * The SIM is in a registered mode.
     */
    GSM_REGISTERED(0x00002EA5),
    /**
     * The SIM is in a not registered mode.
     */
    GSM_NOT_REGISTERED(0x00002EA6),
    /**
     * The SIM does not have any GPRS connections.
     */
    GSM_GPRS_NOT_ATTACHED(0x00002EA7),
    /**
     * The SIM has GPRS connections.
     */
    GSM_GPRS_ATTACHED(0x00002EA8),
    /**
     * The SIM is not actived for data.
     */
    GSM_GPRS_PDP_NOT_ACTIVATED(0x00002EA9),
    /**
     * The SIM is actived for data.
     */
    GSM_GPRS_PDP_ACTIVATED(0x00002EAA),
    /**
     * Ends de execution of the pppd daemon.
     */
    GSM_GPRS_PPP_STOPPED(0x00002EAB),
    /**
     * Starts the execution of the pppd daemon.
     */
    GSM_GPRS_PPP_STARTED(0x00002EAC),
    /**
     * Failed to stop the execution of the pppd daemon.
     */
    GSM_GPRS_PPP_FAILED(0x00002EAD),
    /**
     * Failed to open port.
     */
    GSM_SERIAL_OPEN_FAILED(0x00002EAE),
    /**
     * Established a connection of voice or data.
     */
    GSM_CSD_CONNECTED(0x00002EAF),
    /**
     * Not established a connection of voice or data.
     */
    GSM_CSD_NOT_CONNECTED(0x00002EB0),
    /**
     * Module GSM is already initialized.
     */
    GSM_ALREADY_INITIALIZED(0x00002EB1),
    /**
     * Module is not initialized.
     */
    GSM_NOT_INITIALIZED(0x00002EB2),
    /**
     * Not possible to read information on the GSM.
     */
    GSM_INFO_NOT_FOUND(0x00002EB3),
    /**
     * The SIM does not have any connections.
     */
    GSM_STANDBY(0x00002EB4),
    /**
     * Established a connection sms.
     */
    GSM_SMS_CONNECTED(0x00002EB5),
    /**
     * Not established a connection sms.
     */
    GSM_SMS_NOT_CONNECTED(0x00002EB6),
    /**
     * Errors detected when trying to send an sms.
     */
    GSM_SMS_SEND_FAILED(0x00002EB7),
    /**
     * Errors detected when reading the sms messages.
     */
    GSM_SMS_RECEIVED_FAILED(0x00002EB8),
    /**
     * Not established a connection ussd.
     */
    GSM_USSD_NOT_CONNECTED(0x00002EB9),
    /**
     * Established a connection ussd.
     */
    GSM_USSD_CONNECTED(0x00002EBA),
    /**
     * Not possible acess message ussd.
     */
    GSM_USSD_NOT_OPEN(0x00002EBB),
    /**
     * Possible to access the ussd message.
     */
    GSM_USSD_OPEN(0x00002EBC),
    /**
     * Error trying to create a connection ussd.
     */
    GSM_USSD_FAILED(0x00002EBD),
    /**
     * Generic modem error.
     */
    MODEM_ERROR(0x00002EE0),
    /**
     * Port is not open.
     */
    MODEM_NOT_OPEN(0x00002EE1),
    /**
     * Port is not online.
     */
    MODEM_NOT_ONLINE(0x00002EE2),
    /**
     * Port  already open.
     */
    MODEM_ALREADY_OPEN(0x00002EE3),
    /**
     * An error occurred while sending.
     */
    MODEM_TX_BUSY(0x00002EE4),
    /**
     * Error trying to apply a command.
     */
    MODEM_CMD_FAIL(0x00002EE5),
    /**
     * Generic package management error.
     */
    PM_ERROR(0x00002F44),
    /**
     * Invalid apengine or file invalid.
     */
    PM_INVALID_AP(0x00002F45),
    /**
     * Error 'no space left'.
     */
    PM_FULL(0x00002F46),
    /**
     * Invalid pkg or pkg has a wrong format.
     */
    PM_INVALID_FILE(0x00002F47),
    /**
     * Failed to uld.
     */
    PM_ULD_FAIL(0x00002F48),
    /**
     * Failed to seal the file.
     */
    PM_SEAL_ERROR(0x00002F49),
    /**
     * Fail to sign the hash pkg.
     */
    PM_SIGN_ERROR(0x00002F4A),
    /**
     * Pkg not sealed.
     */
    PM_NOT_SEALED(0x00002F4B),
    /**
     * Pkg already sealed.
     */
    PM_ALREADY_SEALED(0x00002F4C),
    /**
     * AP name and version pair is repeated, AP in package hash table and linked hash table.
     */
    PM_AP_NAME_REPEATED(0x00002F4D),
    /**
     * Generic kms error.
     */
    KMS_ERROR(0x00002FA8),
    /**
     * Invalid operation requested.
     */
    KMS_INVALID_OPERATION(0x00002FA9),
    /**
     * Invalid key value.
     */
    KMS_INVALID_KEY(0x00002FAA),
    /**
     * Invalid length specified.
     */
    KMS_INVALID_LENGTH(0x00002FAB),
    /**
     * Invalid key purpose.
     */
    KMS_INVALID_PURPOSE(0x00002FAC),
    /**
     * Invalid key type.
     */
    KMS_INVALID_TYPE(0x00002FAD),
    /**
     * Invalid key index.
     */
    KMS_INVALID_INDEX(0x00002FAE),
    /**
     * Invalid key mode of operation.
     */
    KMS_INVALID_MODE(0x00002FAF),
    /**
     * Invalid KCV.
     */
    KMS_INVALID_KCV(0x00002FB0),
    /**
     * RSA Certificate decrypt or validation failed.
     */
    KMS_INVALID_CERTIFICATE(0x00002FB1),
    /**
     * File hash mismatch.
     */
    KMS_INVALID_HASH(0x00002FB2),
    /**
     * Key pair is not unique.
     */
    KMS_KEY_NOT_UNIQUE(0x00002FB3),
    /**
     * Key pair is on cooldown index.
     */
    KMS_KEY_ON_COOLDOWN(0x00002FB4),
    /**
     * Key pair is expired.
     */
    KMS_KEY_EXPIRED(0x00002FB5),
    /**
     * User cancelled PIN Entry Session.
     */
    KMS_USER_CANCELLED(0x00002FB6),
    /**
     * Returned NULL PIN Block.
     */
    KMS_NULL_PIN(0x00002FB7),
    /**
     * Invalid PIN length requested.
     */
    KMS_INVALID_PIN_LEN(0x00002FB8),
    /**
     * Pin mode is active
     */
    KMS_PINMODE_ACTIVE(0x00002FB9),
    /**
     * Pin mode is not active
     */
    KMS_PINMODE_INACTIVE(0x00002FBA),
    /**
     * Pin mode is active but no key found
     */
    KMS_PINMODE_NO_KEY(0x00002FBB),
    /**
     * KEK was not found or could not load
     */
    KMS_INVALID_KEK(0x00002FBC),
    /**
     * Loading key to keypad secure flash is full
     */
    KMS_FULL(0x00002FBD),
    /**
     * Generic WiFi error code.
     */
    WIFI_ERROR(0x0000300C),
    /**
     * 	Operation in progress.
     */
    WIFI_PROCESSING(0x0000300D),
    /**
     * 	Error while scanning.
     */
    WIFI_SCAN_FAILED(0x0000300E),
    /**
     * Could not open connection to the network.
     */
    WIFI_CONNECT_FAILED(0x0000300F),
    /**
     * Invalid network configuration.
     */
    WIFI_INVALID_CONFIG(0x00003010),
    /**
     * An error has occurred on a command request.
     */
    WIFI_CMD_FAIL(0x00003011),
    /**
     * WiFi is not opened.
     */
    WIFI_NOT_OPEN(0x00003012),
    /**
     * Generic network error.
     */
    NET_ERROR(0x00003070),
    /**
     * Failed to request the specified URL.
     */
    NET_URL_NOT_FOUND(0x00003071),
    /**
     * Failed to send PING to the server destination.
     */
    NET_PING_FAILED(0x00003072),
    /**
     * BIND_TO_DEVICE order has failed (Eg: Order is not available on selected operational system).
     */
    NET_BINDTODEVICE_FAILED(0x00003073),
    /**
     * SELECT_DEFAULT_DEVICE order has failed (Eg: Order is not available on operational system used).
     */
    NET_SELECTDEFAULTDEVICE_FAILED(0x00003074),
    /**
     * Generic I2C Error.
     */
    I2C_ERROR(0x000030D4),
    /**
     * Failed to open the device.
     */
    I2C_OPEN_ERROR(0x000030D5),
    /**
     * Failed to ower the address.
     */
    I2C_ADDRESS_ERROR(0x000030D6),
    /**
     * Failed to write  data in register the device.
     */
    I2C_REGISTER_ERROR(0x000030D7),
    /**
     * Generic authentication error.
     */
    AUTH_ERROR(0x00003138),
    /**
     * Exists a sred disabled.
     */
    AUTH_SRED_DISABLED(0x00003139),
    /**
     * Exists a key expired.
     */
    AUTH_KEY_EXPIRED(0x0000313A),
    /**
     * 	Computed hash mismatch.
     */
    AUTH_HASH_MISMATCH(0x0000313B),
    /**
     * Generic PKI error.
     */
    PKI_ERROR(0x0000319C),
    /**
     * Invalid Certificate / Certificate is not trusted.
     */
    PKI_INVALID_CERTIFICATE(0x0000319D),
    /**
     * Invalid Challenge key type.
     */
    PKI_INVALID_KEY(0x0000319E),
    /**
     * No CA found matching the certificate.
     */
    PKI_NO_CA_FOUND(0x0000319F),
    /**
     * Date not found and not provided.
     */
    PKI_DATE_NOT_FOUND(0x000031A0),
    /**
     * KIF Derivation or Cipher Error.
     */
    PKI_DERIVATION_ERROR(0x000031A1),
    /**
     * CMAC Exchange Error.
     */
    PKI_CMAC_ERROR(0x000031A2),
    /**
     * Invalid Signature to recover Key material.
     */
    PKI_INVALID_CMAC(0x000031A3),
    /**
     * 	Invalid date for Key material.
     */
    PKI_INVALID_DATE(0x000031A4),
    /**
     * TR31 Block is larger than the allocated memory.
     */
    PKI_TR31_BLOCK_ERROR(0x000031A5),
    /**
     * Unable to retrieve a valid CSR to load in the keypad.
     */
    PKI_INVALID_CHALLENGE(0x000031A6),
    /**
     * No device key found to recover the public key.
     */
    PKI_NO_DEV_KEY_FOUND(0x000031A7),
    /**
     * No customer key found to recover the kek.
     */
    PKI_NO_CUST_KEY_FOUND(0x000031A8),
    /**
     * No certificate found.
     */
    PKI_NO_CERTIFICATE_FOUND(0x000031A9),
    /**
     * No key block protection key found.
     */
    PKI_KBPK_MISSING(0x000031AA),
    /**
     * CSR need to be signed by a third party.
     */
    PKI_CSR_NOT_SIGNED(0x000031AB),
    /**
     * Generic PENALTY error.
     */
    PENALTY_ERROR(0x00003200),
    /**
     * Physical penalty box is active.
     */
    PENALTY_ACTIVE(0x00003201),
    /**
     * Generic error for implementation.
     */
    IMPLEMENTATION_ERROR(0x00004E20),
    /**
     * Generic util error.
     */
    UTIL_ERROR(0x00004E84),
    /**
     * Generic Mifare error.
     */
    MIFARE_ERROR(0x00004EE8),
    /**
     * Exists a Mifare protected.
     */
    MIFARE_PROTECTED(0x00004EE9),
    /**
     * Exists a Mifare not formatted.
     */
    MIFARE_NOT_FORMATTED(0x00004EEA),
    /**
     * Exists a Mifare Key A required.
     */
    MIFARE_KEYA_REQUIRED(0x00004EEB),
    /**
     * Exists a Mifare Key B required.
     */
    MIFARE_KEYB_REQUIRED(0x00004EEC),
    /**
     * Menu not initialized.
     */
    MENU_NOT_INITIALIZED(0x00004F4C),
    /**
     * Generic engine error
     */
    ENG_ERROR(0x00007530);
    
    private final int RET_VALUE;
    private static final Map<Integer, GEDI_e_Ret> gedi_e_ret_map = new HashMap<Integer, GEDI_e_Ret>();

    static {
        for (GEDI_e_Ret gedi_e_ret : GEDI_e_Ret.values()) {
            gedi_e_ret_map.put(gedi_e_ret.getValue(), gedi_e_ret);
        }
    }

    private GEDI_e_Ret(int ret) {
        this.RET_VALUE = ret;
    }

    @Override
    public int getValue() {
        return this.RET_VALUE;
    }

    public static GEDI_e_Ret valueOf(int integer) {
        return gedi_e_ret_map.get(integer);
    }
}
