/*
 * Gives a constant its integer value, read back through getValue.
 */
package br.com.alvonia.gedi.interfaces;

public interface IEnums {

    int getValue();
}
