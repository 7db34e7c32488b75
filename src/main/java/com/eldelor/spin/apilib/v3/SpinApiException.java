/*
 * Checked exception that carries one of the SpinApiError codes alongside the usual message and
 * cause; getErrorCode reads that code back.
 */
package com.eldelor.spin.apilib.v3;

public class SpinApiException extends Exception {

    private static final long serialVersionUID = -1203950271325353564L;

    /**
     * Stays Ok when the no-argument constructor is used.
     */
    private int m_Code = SpinApiError.Ok;

    public SpinApiException() {
    }

    public SpinApiException(String message, int code) {
        super(message);
        m_Code = code;
    }

    public SpinApiException(Throwable cause, int code) {
        super(cause);
        m_Code = code;
    }

    public SpinApiException(String message, Throwable cause, int code) {
        super(message, cause);
        m_Code = code;
    }

    public int getErrorCode() {
        return m_Code;
    }
}
