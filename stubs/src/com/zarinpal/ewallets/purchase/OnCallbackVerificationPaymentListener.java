package com.zarinpal.ewallets.purchase;

/**
 * Stand-in for the ZarinPal SDK's verification callback (billing service).
 */
public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
