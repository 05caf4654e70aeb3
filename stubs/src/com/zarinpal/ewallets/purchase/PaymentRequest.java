package com.zarinpal.ewallets.purchase;

/**
 * Stand-in for the ZarinPal SDK's payment request (billing service): holds what the app sets.
 */
public class PaymentRequest {
    private String merchantID, description, callbackURL, mobile, email;
    private long amount;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
