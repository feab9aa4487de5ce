package com.solnovik.confpal.c.model;

/**
 * Type tag for calls whose reply is a single "message" string (response type 2 of
 * ConfpalListenerWithMethod); no bean of it is filled.
 */
public class SimpleMessage {
}
