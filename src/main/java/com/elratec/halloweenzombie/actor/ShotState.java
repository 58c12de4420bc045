/*
 * Plain enum with two constants, COMPRIMIDO and LANZADO, and no data.
 */
package com.elratec.halloweenzombie.actor;

public enum ShotState {
    COMPRIMIDO, LANZADO
}
