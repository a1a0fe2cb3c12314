/*
 * Holds an error code and its text, and reads the code back as an Error constant by its position.
 */
package com.selletra.pro.share;

public class ResponseError {
    private int errorCode;
    private String errorText;

    public ResponseError() {
    }

    public ResponseError(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    /**
     * Stores the constant's ordinal, so the order of the Error constants defines the numeric
     * codes, and reordering them changes every code.
     */
    public ResponseError(Error errorCode, String errorText) {
        this(errorCode.ordinal(), errorText);
    }

    public Error getErrorCode() {
        // Codes outside 0..19 give UNDEFINED: 3 gives USER_NOT_REGISTERED, while 20 or -1 give
        // UNDEFINED.
        return errorCode >= 0 && Error.values().length > errorCode ? Error.values()[errorCode] : Error.UNDEFINED;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public String toString() {
        return "ResponseError{" +
                "errorCode='" + errorCode + '\'' +
                ", errorText='" + errorText + '\'' +
                '}';
    }

    public enum Error {
        UNDEFINED,
        HEADER_NOT_FOUND,
        BAD_INPUT_DATA,
        USER_NOT_REGISTERED,
        NO_SUCH_USER_IN_DATABASE,
        USER_NOT_FOUND,
        SUCH_USER_ALREADY_EXISTS_IN_DATABASE,
        NICKNAME_NOT_FREE,
        EMAIL_ADDRESS_NOT_AVAILABLE,
        AN_ERROR_OCCURRED_WHILE_VALIDATING_DATA,
        FILE_NOT_VALID,
        SOCIAL_NETWORK_AUTHORIZATION_FAILED,
        UNKNOWN_ERROR,
        SESSION_TIME_OUT,
        NO_DATA_FOUND,
        ACCESS_DENIED,
        IMAGE_NOT_FOUND,
        WRONG_OLD_PASSWORD,
        CAR_NOT_VALID,
        CAR_BRAND_DOESNT_EXISTS
    }
}
