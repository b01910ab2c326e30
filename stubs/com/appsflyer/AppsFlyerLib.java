package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's {@code com.appsflyer.AppsFlyerLib}: one instance per app,
 * recording the dev key, the start, the events and the purchase validations it is told. No
 * attribution server can be reached here, so the conversion listener is never called. No
 * validation server either, so every validation fails ("not verified") unless a test's own call to
 * {@link #setValidationAnswer(boolean)} makes it pass. Like the SDK, the validation listener is told
 * later, on the main thread (under Robolectric, when the main looper runs).
 */
public class AppsFlyerLib {

    /** One logged event: its name and a copy of its values. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** One purchase validation it was asked for. */
    public static final class ValidationRequest {
        public final String publicKey;
        public final String signature;
        public final String purchaseData;
        public final String price;
        public final String currency;
        public final Map<String, String> additionalParameters;

        ValidationRequest(String publicKey, String signature, String purchaseData, String price,
                          String currency, Map<String, String> additionalParameters) {
            this.publicKey = publicKey;
            this.signature = signature;
            this.purchaseData = purchaseData;
            this.price = price;
            this.currency = currency;
            this.additionalParameters = additionalParameters;
        }
    }

    private static AppsFlyerLib instance;

    private volatile String devKey;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile boolean started;
    private volatile AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private volatile boolean validationAnswer;
    private final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<ValidationRequest> validationRequests = Collections.synchronizedList(new ArrayList<>());

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new LoggedEvent(eventName, eventValues != null ? new HashMap<>(eventValues) : null));
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature,
                                            String purchaseData, String price, String currency,
                                            Map<String, String> additionalParameters) {
        validationRequests.add(new ValidationRequest(publicKey, signature, purchaseData, price, currency,
                additionalParameters != null ? new HashMap<>(additionalParameters) : null));
        boolean valid = validationAnswer;
        new Handler(Looper.getMainLooper()).post(() -> {
            AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
            if (listener == null) return;
            if (valid) {
                listener.onValidateInApp();
            } else {
                listener.onValidateInAppFailure("Not verified: no validation server can be reached");
            }
        });
    }

    /** Stand-in only, for tests: whether validations asked from now on pass (default: false). */
    public void setValidationAnswer(boolean valid) {
        validationAnswer = valid;
    }

    /** Stand-in only: the dev key it was initialised with, or null. */
    public String getDevKey() {
        return devKey;
    }

    /** Stand-in only: the conversion listener it was initialised with, or null. */
    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    /** Stand-in only: whether it was started. */
    public boolean isStarted() {
        return started;
    }

    /** Stand-in only: the events logged so far, oldest first. */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    /** Stand-in only: the validations asked so far, oldest first. */
    public List<ValidationRequest> getValidationRequests() {
        synchronized (validationRequests) {
            return new ArrayList<>(validationRequests);
        }
    }

    /** Stand-in only, for tests: forgets the instance and all it recorded and was set to answer. */
    public static synchronized void reset() {
        instance = null;
    }
}
