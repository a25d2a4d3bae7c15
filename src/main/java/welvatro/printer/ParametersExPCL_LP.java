/*
 * Declares an empty class that extends nothing beyond Object.
 */
package welvatro.printer;

public class ParametersExPCL_LP
{
}
