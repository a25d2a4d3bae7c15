/*
 * Extends INFO without adding or overriding any member.
 */
package br.com.alvonia.gedi.impl;

import br.com.alvonia.gedi.INFO;

public class Info extends INFO {
}
