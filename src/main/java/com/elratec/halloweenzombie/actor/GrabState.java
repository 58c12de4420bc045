/*
 * Plain enum of two constants, NO_COGIDO and COGIDO, with no data.
 */
package com.elratec.halloweenzombie.actor;

public enum GrabState {
    NO_COGIDO, COGIDO
}
