// Stand-in for the hdx terminal's native helper (printer serial port and power). The terminal is there only when
// the system property hdx.printer.port names the printer's port (a device or plain file); otherwise every call
// fails as a missing native library does.
package hdx;

public class HdxUtil {
    private static String port() {
        String port = System.getProperty("hdx.printer.port");
        if (port == null) {
            throw new UnsatisfiedLinkError("hdx terminal not present");
        }
        return port;
    }

    public static void SwitchSerialFunction(int function) {
        port();
    }

    public static String GetPrinterPort() {
        return port();
    }

    public static void SetPrinterPower(int on) {
        port();
    }
}
