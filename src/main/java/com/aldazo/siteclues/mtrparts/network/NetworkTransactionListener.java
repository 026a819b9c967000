/*
 * Callbacks through which NetworkTransaction reports a request's outcome, each with a message of
 * type T.
 */
package com.aldazo.siteclues.mtrparts.network;

public interface NetworkTransactionListener<T> {

    void onSuccess(T jsonData);

    void onAuthError(T authMsg);

    void onTimeOut(T timeOutMsg);

    void onNoData(T noDataMsg);
}
