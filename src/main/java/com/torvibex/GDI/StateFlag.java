/*
 * Mutable holder for one boolean, active, shareable by reference.
 */
package com.torvibex.GDI;

final class StateFlag {
	public boolean      active;
}
