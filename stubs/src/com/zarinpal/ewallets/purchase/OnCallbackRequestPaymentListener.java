package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the ZarinPal SDK's payment request callback (billing service).
 */
public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
