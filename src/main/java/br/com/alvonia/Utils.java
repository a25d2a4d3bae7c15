/*
 * Renders bytes as uppercase hex, two digits each, so {0x0A, 0xFF} gives "0AFF"; the length
 * overload converts only the leading bytes.
 */
package br.com.alvonia;

public class Utils {

    public static String byteArrayToHexString(byte[] data) {
        return byteArrayToHexString(data, data.length);
    }

    public static String byteArrayToHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }
}
