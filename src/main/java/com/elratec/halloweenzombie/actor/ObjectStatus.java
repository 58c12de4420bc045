/*
 * Enum with the constants LANZADO and DESTRUIDO, the same as ObjectState.
 */
package com.elratec.halloweenzombie.actor;

public enum ObjectStatus {
	LANZADO, DESTRUIDO
}
