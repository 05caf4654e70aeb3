package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

/**
 * Stand-in for the ZarinPal payment SDK (a billing service that cannot be used here). It answers
 * UNPAID: startPayment hands back an ACTION_VIEW intent on the request's own callback URL with
 * Status=NOK, and verificationPayment says not paid. Only a test's call to setTestPaid(true) makes
 * it answer paid (Status=OK, then a successful verification with a reference id).
 */
public class ZarinPal {
    private static boolean testPaid = false;
    private static PaymentRequest pending;
    private static String pendingAuthority;

    private ZarinPal() {
    }

    /** For tests only. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        pending = request;
        pendingAuthority = UUID.randomUUID().toString().replace("-", "");
        String url = request.getCallbackURL();
        Uri back = Uri.parse(url + (url.contains("?") ? "&" : "?") + "Authority=" + pendingAuthority
                + "&Status=" + (testPaid ? "OK" : "NOK"));
        // Called back at once, with no network request; the real SDK answers only after reaching
        // the gateway, and its Uri opens the ZarinPal payment page, not the callback URL.
        listener.onCallbackResultPaymentRequest(100, pendingAuthority, back, new Intent(Intent.ACTION_VIEW, back));
    }

    public void verificationPayment(Uri data, OnCallbackVerificationPaymentListener listener) {
        boolean paid = testPaid && pendingAuthority != null
                && pendingAuthority.equals(data.getQueryParameter("Authority"))
                && "OK".equals(data.getQueryParameter("Status"));
        String refID = paid ? String.valueOf(100000000L + (long) (Math.random() * 900000000L)) : "";
        PaymentRequest request = pending != null ? pending : new PaymentRequest();
        if (paid) {
            pendingAuthority = null;
        }
        listener.onCallbackResultVerificationPayment(paid, refID, request);
    }
}
