/*
 * Plain enum of three constants, ATRAPADO, REVIVIR and DESTRUIDO, with no data.
 */
package com.elratec.halloweenzombie.actor;

public enum ZombieState {ATRAPADO, REVIVIR, DESTRUIDO}
