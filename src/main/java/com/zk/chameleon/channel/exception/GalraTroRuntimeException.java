/*
 * Unchecked, so SDK entry points can throw it without declaring it; it carries only a message.
 */
package com.zk.chameleon.channel.exception;

/**
 * Thrown when the game calls the SDK in a state it does not allow (e.g. before init).
 */
public class GalraTroRuntimeException extends RuntimeException {
    public GalraTroRuntimeException(String message) {
        super(message);
    }
}
