/*
 * Lists the API outcomes that NetworkTransaction switches on, each paired with a code from 0 to 6,
 * plus 100 for an unknown error.
 */
package com.aldazo.siteclues.mtrparts.network;

public enum STATUS {
    FAIL(0),

    SUCCESS(1),

    NODATA(2),

    NOMOREDATA(3),

    DUPLICATE(4),

    INTERNAL_SERVER_ERROR(5),

    INVALID_AUTH_TOKEN(6),

    UNKNOWNERROR(100);

    private final int status;

    STATUS(int status) {
        this.status = status;
    }
}
