package com.aldazo.siteclues.mtrparts.network;

import com.android.volley.Request;

/**
 * The HTTP method of a request, as Volley numbers it.
 */
public enum TransactionType {
    POST(Request.Method.POST);

    final int transactionType;

    TransactionType(int transactionType) {
        this.transactionType = transactionType;
    }
}
