/*
 * Reads a printer's wireless network settings through parse helpers inherited from
 * PrinterState_DPL, keyed by numeric setting IDs held as strings. The constructor sets the query
 * description and data type and registers a label for each ID. Each getter then reads one ID as a
 * string, long or boolean. Several low IDs hold different settings depending on the WiFi module,
 * so many getters check m_moduleType at call time to choose which ID to read. Nested enums map
 * numeric codes to named constants, with 999 as the Unknown code.
 */
package welvatro.printer.configuration.dpl;

public class NetworkWirelessSettings_DPL extends PrinterState_DPL {

	public NetworkWirelessSettings_DPL() {
		
		super();
		
		m_QueryDescription="Network Wireless Settings";
		m_QueryDataType = QueryDataType.NetworkWireless;
		
		// IDs 1 through 5 carry a different setting per module, which the combined labels reflect
		// and the module switches in the getters below resolve.
		addName("1","Enable Static DNS, IP Address Method(wired) or Network Type");
		addName("2","Preferred DNS Server, Static Printer IP, WiFi Security Type/Encryption Type");
		addName("3","Secondary DNS Server, Static Subnet Mask , or WiFi Authentication Type");
		addName("4","DNS Suffix, Static Gateway, Static IP Address, Inner Authentication");
		addName("5","MTU, Static Subnet Mask, or Enable Use WEP Group Key");
		addName("6","Ad-Hoc Channel");
		addName("7","Region Code");
		addName("8","WEP Key Used");
		addName("14","LEAP User ID");
		addName("16","EAP User ID");
		addName("18","EAP Realm");
		addName("19","SSID");
		addName("20","Inactive Timeout or Wifi Type");
		addName("21","IP Address Method");
		addName("22","Active IP Address");
		addName("23","Active Subnet Mask");
		addName("24","Active Gateway Address");
		addName("25","Printer DNS name");
		addName("26","Register to DNS");
		addName("27","Use DNS Suffix");
		addName("28","UDP Port");
		addName("29","TCP Port");
		addName("30","Enable Connection Status");
		addName("31","DHCP User Class Option");
		addName("32","Static IP Address");
		addName("33","Static Subnet Mask");
		addName("34","Static Gateway");
		addName("35","LPD Port");
		addName("36","LPD Enable");
		addName("40","Network Type");
		addName("41","ESSID");
		addName("42","Network Authentication");
		addName("43","EAP Type");
		addName("44","Phase 2 Method(Inner authentication)");
		addName("48","WEP data encryption");
		addName("49","WEP AP authentication");
		addName("50","WEP Key Selected");
		addName("55","Show Signal Strength");
		addName("56","Power Saving Mode");
		addName("57","Group Cipher");
		addName("58","MAC Address");
		addName("59","Regulatory Domain");
		addName("60","Radio Physical Mode");
		addName("61","Minimum Active Channel Dwell Time");
		addName("62","Maximum Active Channel Dwell Time");
		addName("63","Active Scanning Radio Channel");
		addName("65","Use Hexadecimal PSK");
		addName("66","WiFi Testing Mode Enable");
		
	}
	
	//1
	public boolean getEnableStaticDNS() {
		// ID 1 is read here as a Y/N flag, while getIPAddressMethod and getNetworkType read the
		// same ID as a string for some module types.
		return parse_boolean("1","Y","N");
	}
	
	//2
	public String getPreferredDNSServer() {
		return parse_string("2");
	}
	
	//3
	public String getSecondaryDNSServer() {
		return parse_string("3");
	}
	
	//4
	public String getDNSSuffix() {
		return parse_string("4");
	}

	//5	
	public boolean getUseWPAGroupKeyEnable() {
		// ID 5 is also read by getMTU and, for DPAC1, by getStaticSubnetMask; this getter reads it
		// with 1/0 tokens whatever the module type.
		return parse_boolean("5","1","0");
	}
	
		
	//5
	public long getMTU() {
		return parse_long("5");
	}
	

	//6
	public long getAdHocChannel() {
		return parse_long("6");
	}
	
	//7
	public String getRegionCode() {
		return parse_string("7");
	}
	
	//14
	public String getLEAPUserID() {
		return parse_string("14");
	}

	//16
	public String getEAPUserID() {
		return parse_string("16");
	}

	//18
	public String getEAPRealm() {
		return parse_string("18");
	}

	//19 = SSID
	
	//20
	public long getInactiveTimeout() {
		return parse_long("20");
	}
	
	//20
	public WiFiModuleTypeValue getWiFiType() {

		// Starting at Unknown means an absent ID 20, or a code matching no constant, yields
		// Unknown rather than null.
		WiFiModuleTypeValue 	returnValue=WiFiModuleTypeValue.Unknown;
		
		// The parse runs only when ID 20 holds data.
		if(containsData("20")){
			for (WiFiModuleTypeValue value : WiFiModuleTypeValue.values()) {
				// parse_long is called again on each pass and cast to int, so a value outside int
				// range is truncated before the comparison.
				if (value.value() == (int) parse_long("20")) {
					returnValue = value;
					break;
				}
			}
		}
		
		return returnValue;
		
	}
	
	//21
	public String getIPAddressMethod() {
		// For the General module the IP address method sits in ID 1; all other modules use ID 21.
		if(m_moduleType==WiFiModuleTypeValue.General)
			return parse_string("1");
		
		return parse_string("21");
	}

	//22
	public String getActiveIPaddress() {
		return parse_string("22");
	}
	
	//23
	public String getActiveSubnetMask() {
		return parse_string("23");
	}

	//24
	public String getActiveGatewayAddress() {
		return parse_string("24");
	}

	//25
	public String getPrinterDNSName() {
		return parse_string("25");
	}
	  
	//26
	public boolean getRegisterToDNS() {
		return parse_boolean("26","Y","N");
	}

	//27
	public boolean getUseDNSSuffix() {
		return parse_boolean("27","Y","N");
	}

	//28
	public long getUDPPort() {
		return parse_long("28");
	}
	
	//29
	public long getTCPPort() {
		return parse_long("29");
	}
	
	//30
	public boolean getEnableConnectionStatus() {
		return parse_boolean("30","Y","N");
	}

	//31
	public byte[] getDHCPUserClassOption(){
		String tempString = parse_string("31");
		// String.getBytes() encodes with the platform default charset, so non-ASCII content can
		// give different bytes on different JVMs.
		return tempString.getBytes();
	}
	
	
	//32
	public String getStaticIPAddress() {
		// Worked case: General reads ID 2, DPAC1 reads ID 4, and any other module, including DPAC2
		// and Silex, reads ID 32.
		if(m_moduleType==WiFiModuleTypeValue.General)
			return parse_string("2");
		
		if(m_moduleType==WiFiModuleTypeValue.DPAC1)
			return parse_string("4");
		
		return parse_string("32");
	}

	//33
	public String getStaticSubnetMask() {
		// General reads ID 3, DPAC1 reads ID 5 (the same ID getMTU reads), and all others read ID
		// 33.
		if(m_moduleType==WiFiModuleTypeValue.General)
			return parse_string("3");
		
		if(m_moduleType==WiFiModuleTypeValue.DPAC1)
			return parse_string("5");
		
		return parse_string("33");
	}

	
	//34
	public String getStaticGateway() {
		// Only General is remapped here, to ID 4; DPAC1 still reads ID 34 even though its static
		// IP comes from ID 4.
		if(m_moduleType==WiFiModuleTypeValue.General)
			return parse_string("4");
		
		return parse_string("34");
	}
	
	//35
	public long getLPDPort() {
		return parse_long("35");
	}
	
	//36
	public boolean getLPDEnable() {
		// LPD enable is read with 1/0 tokens rather than the Y/N pair used by the DNS flags.
		return parse_boolean("36","1","0");
	}
	
	//40 | 1 <- derivative
	public String getNetworkType() {
		// DPAC1, DPAC2 and Silex keep the network type in ID 1; General and every other type fall
		// through to ID 40.
		if(m_moduleType==WiFiModuleTypeValue.DPAC1||
			m_moduleType==WiFiModuleTypeValue.DPAC2||
			m_moduleType==WiFiModuleTypeValue.Silex	)
		{
			return  parse_string("1");
		}  	

		return  parse_string("40");
	}
	
	//41 | 19 <- derivative
	public String getESSID() {
		// Only General maps ESSID to ID 19, the ID registered as SSID; every other type reads ID
		// 41.
		if(m_moduleType==WiFiModuleTypeValue.General)
			return parse_string("19");

		return  parse_string("41");
	}
	
	
	//42 | 2 <- derivative
	public long getWiFiSecurityType() {
		// The raw code's meaning is module-specific: code 2 is WEP128 in WiFiSecurityTypeDPACValue
		// and WiFiSecurityTypeSilexValue but WPA_PSK in WiFiSecurityTypeDO1Value.
		if(m_moduleType==WiFiModuleTypeValue.DPAC1||
			m_moduleType==WiFiModuleTypeValue.DPAC2||
			m_moduleType==WiFiModuleTypeValue.Silex	)
		{
			return  parse_long("2");
		}  	

		return parse_long("42");
		
	}
	
	//43 EAP Types
	public EAPTypeValue getEAPType() {

		// Worked case: if ID 43 holds 25 the loop stops at PEAP; if it holds 14 no constant
		// matches and Unknown is returned.
		EAPTypeValue returnValue=EAPTypeValue.Unknown;
		
		if(containsData("43")){
			for (EAPTypeValue value : EAPTypeValue.values()) {
				if (value.value() == (int) parse_long("43")) {
					returnValue = value;
					break;
				}
			}
		}
		
		return returnValue;
		
	}

	
	// Inner Authentication
	// 44, or 4 for Silex
	public long getInnerAuthenticationType() {
		// Silex reads ID 4, which General uses for its static gateway; code meanings also differ,
		// since 2 is MSCHAPV2 in InnerAuthenticationTypeSilexValue but EAP_MSCHAPV2 in
		// InnerAuthenticationTypeDO1Value.
		if(m_moduleType==WiFiModuleTypeValue.Silex)
			return parse_long("4");
		
		return parse_long("44");
	}
	
	//48
	public boolean getWEPDataEncryption() {
		// This flag passes "1" and "2" as its tokens, not the 1/0 or Y/N pairs used by the other
		// flags.
		return parse_boolean("48","1","2");
	}
	
	//49 | 3 <- derivative
	public long getAuthenticationType() {
		// This uses the same three-module switch as getNetworkType, here moving the authentication
		// code to ID 3.
		if(m_moduleType==WiFiModuleTypeValue.DPAC1||
		   m_moduleType==WiFiModuleTypeValue.DPAC2||
		   m_moduleType==WiFiModuleTypeValue.Silex	)
		{
			return  parse_long("3");
		}  	

		return parse_long("49");
	}
	
	//50 | 8 <- derivative
	public long getWEPSelected() {
		// General keeps the selected WEP key in ID 8, registered as WEP Key Used; other modules
		// use ID 50.
		if(m_moduleType==WiFiModuleTypeValue.General)
			return parse_long("8");
		
		return parse_long("50");
	}
	
	//55
	public boolean getShowSignalStrength() {
		return parse_boolean("55","Y","N");
	}

	//56
	public boolean getPowerSavingMode() {
		return parse_boolean("56","1","0");
	}

	//57
	public long getGroupCipher(){
		return parse_long("57");
	}
		
	//58
	public String getWiFiMACAddress() {
		return parse_string("58");
	}
	
	//59
	public long getRegulatoryDomain() {
		return parse_long("59");
	}
	
	//60
	public RadioModeValue getRadioMode() {
		// The lookup matches getWiFiType's; because the codes are distinct, declaring Unknown
		// first does not change which constant matches ID 60.
		RadioModeValue 	returnValue=RadioModeValue.Unknown;
		
		if(containsData("60")){
			for (RadioModeValue value : RadioModeValue.values()) {
				if (value.value() == (int) parse_long("60")) {
					returnValue = value;
					break;
				}
			}
		}
		
		return returnValue;
	}
	
	//61
	public long getMinActiveChannelDwellTime() {
		return parse_long("61");
	}
	
	//62 
	public long getMaxActiveChannelDwellTime(){
		return parse_long("62");
	}
	
	//63
	public String getActiveRadioScanChannel() {
		return parse_string("63");
	}
	
	//65
	public boolean getUseHexPSK() {
		return parse_boolean("65","1","0");
	}
	
	//66
	public boolean getWiFiTestingModeEnable() {
		return parse_boolean("66","Y","N");
	}
	
	/**
	 * Codes are matched by value(), not by ordinal, so reordering constants changes nothing, but
	 * renumbering one changes which stored code it names.
	 */
	public enum WiFiSecurityTypeDO1Value {	
		 
		 None(0),
		 LEAPWEP (1),
		 WPA_PSK (2),
		 WPA(3),
		 WPA_LEAP (4),
		 WPA2_PSK (5),
		 WPA2(6), 
		 HostBasedLEAP(7),
		 Unknown(999);
		 
		 private int m_Value=0;
		 
		 WiFiSecurityTypeDO1Value(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}

	
	/**
	 * value() holds the number that getEAPType compares with ID 43; 999 is a fallback outside the
	 * set.
	 */
	public enum EAPTypeValue {	
		 
		 TLS (13),
		 LEAP (17),
		 TTLS(21),
		 PEAP(25), 
		 FAST(43), 
		 Unknown(999);
		 
		 private int m_Value=0;
		 
		 EAPTypeValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}

	
	/**
	 * Unknown is declared first, so its ordinal is 0 while None's code is 0; compare with value(),
	 * never with ordinal().
	 */
	public enum InnerAuthenticationTypeDO1Value {	
		 
		 Unknown(999),
		 None(0),
		 EAP_GTC(1),
		 EAP_MSCHAPV2(2), 
		 EAP_MD5(3), 
		 GTC(4),
		 MSCHAPV2(5),
		 MSCHAP(6),
		 CHAP (7),
		 EAP_TLS (8);
		 
		 private int m_Value=0;
		 
		 InnerAuthenticationTypeDO1Value(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}

	public enum InnerAuthenticationTypeSilexValue {	
		 
		 Unknown(999),
		 None(0),
		 PAP(1),
		 MSCHAPV2(2); 
		 
		 private int m_Value=0;
		 
		 InnerAuthenticationTypeSilexValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}
	
	
	public enum WiFiSecurityTypeDPACValue {	
		 
		 Disable(0),
		 WEP64(1),
		 WEP128(2),
		 WPA_PSK(3), 
		 WPA_CiscoLEAP(4), 
		 TKIPWEP40_LEAP(5), 
		 TKIPWEP128_LEAP(6), 
		 TKIPWEP40_WPA_PSK(7),
		 TKIPWEP128_WPA_PSK(8), 
		 WPA2_PSK (9),
		 WPA_TLS (10),		
		 WPA_PEAP (11),
		 WPA_TTLS (12),
		 Unknown(999);
		 
		 private int m_Value=0;
		 
		 WiFiSecurityTypeDPACValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}
	
	public enum WiFiSecurityTypeSilexValue {	
		 
		 Disable(0),
		 WEP64 (1),
		 WEP128 (2),
		 WPA (3),
		 WPA2(4), 
		 Unknown(999);
		 
		 private int m_Value=0;
		 
		 WiFiSecurityTypeSilexValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}


	public enum AuthenticationTypeDPACValue {	
		 
		 Auto(0),
		 Open(1),
		 SharedKey(2), 
		 Unknown(999);
		 
		 private int m_Value=0;
		 
		 AuthenticationTypeDPACValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}

	/**
	 * The same number names different settings across these enums: 1 is SharedKey here but Open in
	 * AuthenticationTypeDPACValue.
	 */
	public enum AuthenticationTypeSilexValue {	
		 
		 Open(0),
		 SharedKey(1),
		 PreSharedKey(2), 	 
		 TTLS(3),
		 LEAP(4),
		 PEAP(5),
		 FAST(6),
		 TLS(7),
		 Unknown(999);
		 
		 private int m_Value=0;
		 
		 AuthenticationTypeSilexValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}
	
	/**
	 * The codes are not contiguous (5 and 13), so they cannot be derived from ordinal positions.
	 */
	public enum AuthenticationMethodDO1Value {	
		 
		 SharedKey40WEP(5),
		 SharedKey128WEP(13),
		 Unknown(999);
		 
		 private int m_Value=0;
		 
		 AuthenticationMethodDO1Value(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}
	
	/**
	 * getNetworkType returns the raw string from ID 1 or ID 40, so matching it against these codes
	 * needs a numeric parse first.
	 */
	public enum NetworkTypeValue {
		AdHoc(0),
		Infrastructure(1),
		Unknown(999);

		private int m_Value = 0;

		NetworkTypeValue(int value) {
			m_Value = value;
		}

		public int value() {
			return m_Value;
		}

	}
	
	/**
	 * getIPAddressMethod returns the raw string, so this enum's 0, 1 and 2 codes apply only after
	 * parsing that string.
	 */
	public enum IPAddressMethodValue {	
		 
		 Unknown(999),
		 Static(0),
		 BootP(1), 	 
		 DHCP(2);
		    
		 private int m_Value=0;
		 
		 IPAddressMethodValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}

	public enum RadioModeValue {	
		 
		 Unknown(999),
		 None(0),
		 A(1),
		 BG(2),
		 ABG(3),
		 B(4),
		 G(5);
		 
		 private int m_Value=0;
		 
		 RadioModeValue(int value){m_Value=value;}
		 public int value(){return m_Value;}
		 
	}
	 
}
