/*
 * Repeats a request through an interceptor chain until it gets a successful response with a body,
 * waiting one second between attempts.
 */
package app.http.cache;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

public class RequestRetrier {
    /**
     * An I/O error on an attempt before the last returns null, so the caller tries again. On the
     * last attempt (currentRetry equal to maxRetry) the error is thrown.
     */
    private static Response proceedOnce(Interceptor.Chain chain, Request request, int currentRetry, int maxRetry) throws IOException {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (currentRetry == maxRetry) {
                throw e; // 最后一次重试失败，抛出异常
            }
        }
        return response;
    }

    public static boolean shouldRetry(Response response) {
        return response == null || !response.isSuccessful() || !HttpHeaders.hasBody(response);
    }

    /**
     * Makes at most maxRetry + 1 attempts; with maxRetry 2 there are three attempts, with a 1 s
     * sleep before the second and the third. If the last attempt throws, that error is thrown. If
     * the last attempt returns a failed or bodiless response, a plain IOException is thrown
     * instead.
     */
    public static Response proceedWithRetry(Interceptor.Chain chain, Request request, int maxRetry) throws IOException {
        int retry = 0;
        Response response = proceedOnce(chain, request, 0, maxRetry);
        IOException exception = new IOException();

        while (shouldRetry(response) && retry < maxRetry) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the interruption as an I/O error.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            retry++;
            String log = "request from dynamicUrl  = " + request.url() + " --> " + "retry = " + retry;

            try {
                if (response != null) {
                    // The failed response is closed before it is replaced, which releases its
                    // connection.
                    response.close();
                }
                response = proceedOnce(chain, request, retry, maxRetry);
            } catch (IOException e) {
                exception = e;
            }
        }

        if (shouldRetry(response)) {
            throw exception;
        }

        return response;
    }

}
