/*
 * Runtime exception that has no message and only a no-argument constructor.
 */
package com.evterel.component.network;

public class DecryptException extends RuntimeException {

    public DecryptException() {
    }
}
