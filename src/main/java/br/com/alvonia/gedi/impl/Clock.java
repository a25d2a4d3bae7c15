/*
 * Extends CLOCK without adding or overriding any member.
 */
package br.com.alvonia.gedi.impl;

import br.com.alvonia.gedi.CLOCK;

public class Clock extends CLOCK {
}
