/*
 * Defines a fixed set of error codes, each with a user-facing message, plus a factory that turns a
 * code into an IllegalStateException. ErrorFactory has only static members, and its private
 * constructor blocks instances.
 */
package com.cyletec.internal;

public class SdkErrors {

    public static final class ErrorFactory {
        private ErrorFactory() {
        }

        public static IllegalStateException create(ErrorCode code, String message, Throwable cause) {
            // A null message falls back to the code's text. Either way, the cause is a plain
            // Exception carrying the code's text and wrapping cause when one is given. Example:
            // create(LOGIN_FAILED, "bad key", null) gives message "bad key" and a cause whose
            // message is the LOGIN_FAILED text.
            String m = message == null ? code.message : message;
            Exception e = cause == null ? new Exception(code.message) : new Exception(code.message, cause);
            return new IllegalStateException(m, e);
        }
    }

    public enum ErrorCode {
        ACCOUNT_DELETION_FAILURE("Failure to delete account on backend, see cause, SDK will remain paused until resumed"),
        DEVICE_UNABLE_TO_BE_VERIFIED("The mobile number for this device is unable to be verified, please try again later."),
        INCORRECT_VERIFICATION_CODE("The SMS code is incorrect, please try again."),
        LOGIN_FAILED("Login failed, please check the user and key"),
        MAXIMUM_FAILED_VERIFICATION_ATTEMPTS_REACHED("The SMS code has been incorrectly entered multiple times. The device is unable to be verified, please try again later."),
        SMS_CODE_REQUEST_ERROR("An error occurred whilst requesting an SMS code"),
        SMS_CODE_VERIFICATION_ERROR("An error occurred whilst trying to verify the SMS code");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }
    }
}
