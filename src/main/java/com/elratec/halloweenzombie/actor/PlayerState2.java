/*
 * Package-private enum of player movement, death and attack states.
 */
package com.elratec.halloweenzombie.actor;

enum PlayerState2 {
    FALLING,JUMPING, STANDING, RUNNING, DEAD, ATTACKCEREBRO, ATTACKCACEROLA, ATTACKMOMIAABAJO, ATTACKMOMIAARRIBA, PATADACALABAZA
}
