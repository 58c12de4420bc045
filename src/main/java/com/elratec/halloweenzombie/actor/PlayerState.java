package com.elratec.halloweenzombie.actor;

/**
 * List of player states.
 */
public enum PlayerState {
	/**
	 * Declaration order fixes each constant's ordinal.
	 */
	FALLING,
	JUMPING,
	STANDING,
	RUNNING,
	DEAD,
	FIRE,
	COHETE
}
