package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adjust purchase verification SDK's {@code AdjustPurchase}. No verification server
 * can be reached here, so every verification answers "not verified" (with no status code) unless a
 * test's own call to {@link #setAnswer(ADJPVerificationState, Integer)} sets another answer; before
 * {@link #init(ADJPConfig)} it answers "not verified" whatever is set. Like the SDK, it answers
 * later, on the main thread (under Robolectric, when the main looper runs).
 */
public final class AdjustPurchase {

    /** One verification it was asked for. */
    public static final class Request {
        public final String itemSku;
        public final String itemToken;
        public final String developerPayload;

        Request(String itemSku, String itemToken, String developerPayload) {
            this.itemSku = itemSku;
            this.itemToken = itemToken;
            this.developerPayload = developerPayload;
        }
    }

    private static volatile ADJPConfig config;
    private static volatile ADJPVerificationState answerState = ADJPVerificationState.ADJPVerificationStateNotVerified;
    private static volatile Integer answerStatusCode;
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private AdjustPurchase() {
    }

    public static void init(ADJPConfig adjpConfig) {
        config = adjpConfig;
    }

    public static void verifyPurchase(String itemSku, String itemToken, String developerPayload,
                                      OnADJPVerificationFinished callback) {
        requests.add(new Request(itemSku, itemToken, developerPayload));
        ADJPVerificationInfo info;
        if (config == null) {
            info = new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified, null,
                    "AdjustPurchase is not initialised");
        } else {
            ADJPVerificationState state = answerState;
            info = new ADJPVerificationInfo(state, answerStatusCode,
                    state == ADJPVerificationState.ADJPVerificationStateNotVerified
                            ? "No verification server can be reached" : state.name());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onVerificationFinished(info);
        });
    }

    /** Stand-in only, for tests: how verifications asked from now on end. */
    public static void setAnswer(ADJPVerificationState state, Integer statusCode) {
        answerState = state;
        answerStatusCode = statusCode;
    }

    /** Stand-in only: the configuration it was initialised with, or null. */
    public static ADJPConfig getConfig() {
        return config;
    }

    /** Stand-in only: the verifications asked so far, oldest first. */
    public static List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Stand-in only, for tests: not initialised, answering "not verified", nothing asked. */
    public static void reset() {
        config = null;
        answerState = ADJPVerificationState.ADJPVerificationStateNotVerified;
        answerStatusCode = null;
        requests.clear();
    }
}
