package com.telrazo.sijibao.event;

/**
 * Posted on the bus when the push server kicks this user off.
 */
public class KickUserEvent {
}
