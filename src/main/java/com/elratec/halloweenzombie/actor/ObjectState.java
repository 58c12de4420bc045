/*
 * States a projectile reports: LANZADO in flight, DESTRUIDO after destruction.
 */
package com.elratec.halloweenzombie.actor;

public
enum ObjectState {
    LANZADO, DESTRUIDO
}
