/*
 * Sends JSON requests through one shared Volley queue and turns each reply into a call on a
 * NetworkTransactionListener. initializeInstance must create the process-wide instance before
 * getInstance or sendRequest can be used. sendRequest adds two authentication fields to the body,
 * can show the current activity's progress overlay, rewrites the host when the mtrparts.backend
 * setting exists, and queues a JsonObjectRequest with a 30-second timeout. The reply path maps the
 * API status in the body to a listener method; the error path maps the HTTP status code or the
 * Volley error class; both hide the overlay first.
 */
package com.aldazo.siteclues.mtrparts.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.utility.ProgressViewUtils;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

import timber.log.Timber;

public class NetworkTransaction {

    private static final String TAG = NetworkTransaction.class.getName();
    /**
     * The single shared instance, guarded by the class lock in both static accessors.
     */
    private static NetworkTransaction networkTransaction = null;

    private RequestQueue requestQueue;

    private NetworkTransaction(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first call builds the queue; later calls return the same instance and ignore their
     * context.
     */
    public static synchronized NetworkTransaction initializeInstance(Context context) {
        if (networkTransaction == null) {
            networkTransaction = new NetworkTransaction(context);
        }

        return networkTransaction;
    }

    /**
     * Throws instead of building an instance, because creating the queue needs a Context and none
     * is passed here.
     */
    public static synchronized NetworkTransaction getInstance() {
        if (networkTransaction == null) {
            throw new IllegalStateException(NetworkTransaction.class.getSimpleName() +
                " is not initialized, call initializeInstance(...) first");
        }
        return networkTransaction;
    }

    /**
     * transactionType.transactionType supplies the Volley HTTP method. jsonRequestObject must not
     * be null and is changed in place, so a caller that reuses it will see the added fields.
     * listener must not be null, since the result paths call it without a check.
     */
    public final void sendRequest(final TransactionType transactionType, String url, JSONObject jsonRequestObject, final NetworkTransactionListener<String> listener, final boolean isDialogShown) {
        Timber.d("sendRequest ");

        try {
            // These go into the caller's JSON body, not into HTTP headers; a JSONException here is
            // only printed, and the request is still sent.
            jsonRequestObject.put("X_REST_USERNAME", "YOUR_REST_USERNAME");
            jsonRequestObject.put("X_REST_PASSWORD", "YOUR_REST_PASSWORD");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isDialogShown) {
            // Finds the overlay in whichever activity MyApplication holds at this moment; show
            // needs a non-null view with that id.
            ProgressViewUtils.show(MyApplication.getInstance().mActivity.findViewById(R.id.element_progress_overlay));
        }

        // The setting mtrparts.backend (a scheme and host, such as http://127.0.0.1:8080) takes
        // the place of the scheme and host of every request; unset, the URLs stay as written.
        String backend = System.getProperty("mtrparts.backend");
        if (backend != null) {
            url = url.replaceFirst("^https?://[^/]+", backend);
        }

        Timber.d("url: %s", url);
        Timber.d("request %s", jsonRequestObject.toString());

        // Volley delivers both listeners on the main thread, so the overlay and any view code in
        // the listener can be touched directly.
        Request<JSONObject> request = new JsonObjectRequest(transactionType.transactionType, url, jsonRequestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Timber.d("onResponse: %s", response);

                if (isDialogShown) {
                    ProgressViewUtils.hide(MyApplication.getInstance().mActivity.findViewById(R.id.element_progress_overlay));

                }
                if (response.toString() != null && !TextUtils.isEmpty(response.toString())) {
                    // JSONParser.getApiStatus derives a STATUS from the body text. SUCCESS passes
                    // the whole body string to onSuccess; every other status except
                    // INVALID_AUTH_TOKEN goes to onNoData with the message that
                    // JSONParser.getStatus extracts.
                    switch (JSONParser.getApiStatus(response.toString())) {
                        case SUCCESS:
                            listener.onSuccess(response.toString());
                            break;
                        case FAIL:
                            listener.onNoData(JSONParser.getStatus(response.toString()).message);
                            break;
                        case NODATA:
                            listener.onNoData(JSONParser.getStatus(response.toString()).message);
                            listener.onNoData("No data found.");
                            break;
                        case DUPLICATE:
                            listener.onNoData(JSONParser.getStatus(response.toString()).message);
                            listener.onNoData("Data already exist.");
                            break;

                        case NOMOREDATA:
                            listener.onNoData(JSONParser.getStatus(response.toString()).message);
                            listener.onNoData("No more data found.");
                            break;

                        case INTERNAL_SERVER_ERROR:
                            listener.onNoData(JSONParser.getStatus(response.toString()).message);
                            listener.onNoData("We are experiencing issue on server.");
                            break;
                        case INVALID_AUTH_TOKEN:
                            // An invalid token is the only body status routed to onAuthError.
                            listener.onAuthError(JSONParser.getStatus(response.toString()).message);
                            break;
                        case UNKNOWNERROR:
                            listener.onNoData(JSONParser.getStatus(response.toString()).message);
                            listener.onNoData("An unknown error occurred.");
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                Timber.e("VolleyError: %s ", volleyError.toString());

                if (isDialogShown) {
                    ProgressViewUtils.hide(MyApplication.getInstance().mActivity.findViewById(R.id.element_progress_overlay));
                }
                // A networkResponse means the server answered with an HTTP status; without one,
                // the class of the Volley error decides the message.
                if (volleyError.networkResponse != null) {

                    int statusCode = volleyError.networkResponse.statusCode;
                    // Errors built from an HTTP response usually carry no cause
                    String errorMessage = volleyError.getCause() != null ? volleyError.getCause().getMessage() : volleyError.getMessage();
                    Timber.e("Error: %s ", TAG + " Response code: " + statusCode + " Error Message: " + errorMessage);

                    // 408 and 504 go to onTimeOut with a retry text, and 500 and 503 go to
                    // onTimeOut with a connect text. 400, 401 and 404 go to onNoData with fixed
                    // texts, and 406 goes to onNoData with the error's own message, which may be
                    // null.
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_OK:
                            listener.onSuccess("Success");
                            break;
                        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                            listener.onTimeOut("Request timed out, please try again.");
                            break;

                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            listener.onNoData("Bad request");
                            break;
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            listener.onNoData("You do not have access to this");
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            listener.onNoData("Resource not found");
                            break;
                        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                            listener.onNoData(errorMessage);
                            break;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            listener.onTimeOut("Not able to connect with server at this moment");
                            break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            listener.onTimeOut("Not able to connect with server at this moment");
                            break;
                        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                            listener.onTimeOut("Request timed out, please try again.");
                            break;
                        default:
                            break;
                    }
                } else {

                    // In Volley, NoConnectionError extends NetworkError, so it must be tested
                    // before NetworkError or it would get the generic text.
                    if (volleyError instanceof ServerError) {
                        listener.onTimeOut("Not able to connect with server at the moment, please try again.");
                    } else if (volleyError instanceof AuthFailureError) {
                        listener.onTimeOut("Not able to connect with server at the moment, please try again.");
                    } else if (volleyError instanceof ParseError) {
                        listener.onTimeOut("Not able to connect with server at the moment, please try again.");
                    } else if (volleyError instanceof TimeoutError) {
                        listener.onTimeOut("Seems like you are on slow connection, please try again.");
                    } else if (volleyError instanceof NoConnectionError) {
                        listener.onTimeOut("Please make sure that you are on active internet connection.");
                    } else if (volleyError instanceof NetworkError) {
                        listener.onTimeOut("Not able to connect with server at the moment, please try again.");
                    }
                }
            }
        });
        // Gives each attempt a 30000 ms timeout and keeps Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing starts the request asynchronously, so sendRequest returns before any listener
        // call.
        requestQueue.add(request);
    }
}
