// Stand-in for ML Kit's exception: a message and an ML Kit status code (3 invalid argument,
// 13 internal, 14 unavailable).
package com.google.mlkit.common;

public class MlKitException extends Exception {

    public final int code;

    public MlKitException(String message, int code) {
        super(message);
        this.code = code;
    }
}
