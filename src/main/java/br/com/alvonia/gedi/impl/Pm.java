/*
 * Concrete PM subclass that adds no members, inheriting PM's behavior unchanged.
 */
package br.com.alvonia.gedi.impl;

import br.com.alvonia.gedi.PM;

public class Pm extends PM {
}
