// Stand-in for the Datecs printer SDK: what Printer.getInformation reports (callers only test it for null).
package com.datecs.api.printer;

public class PrinterInformation {
}
