/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package welvatro.printer;

public class DocumentExPCL_PP {
}
