package com.lanredex.common.billing;

/** Codes and names of the Market's in-app billing protocol (version 2). */
public class BillingConsts {

    /** The Market's response codes, in its numbering (0..6). */
    public enum BillingResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        /** The code for the Market's number; an unknown number is an error. */
        public static BillingResponseCode valueOf(int iCode) {
            BillingResponseCode[] codes = values();
            return (iCode >= 0 && iCode < codes.length) ? codes[iCode] : RESULT_ERROR;
        }
    }

    /** The state of an order in the Market's purchase data (0..2). */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        /** The state for the Market's number; an unknown number counts as canceled. */
        public static PurchaseState valueOf(int iState) {
            PurchaseState[] states = values();
            return (iState >= 0 && iState < states.length) ? states[iState] : CANCELED;
        }
    }

    // the Market's billing service
    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    // broadcasts from the Market and their extras
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_SIGNED_DATA = "inapp_signed_data";
    public static final String EXTRA_SIGNATURE = "inapp_signature";

    // request and answer bundle keys
    public static final String BILLING_REQUEST = "BILLING_REQUEST";
    public static final String API_VERSION = "API_VERSION";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String NONCE = "NONCE";
    public static final String NOTIFY_IDS = "NOTIFY_IDS";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String PURCHASE_INTENT = "PURCHASE_INTENT";

    // values of BILLING_REQUEST
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
    public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
    public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
}
