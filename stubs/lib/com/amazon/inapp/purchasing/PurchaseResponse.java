// Own small replacement of the Amazon in-app purchasing client: the Appstore's answer to a purchase.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
	private final String mRequestId, mStatus, mUserId;

	PurchaseResponse(String requestId, String status, String userId) {
		mRequestId = requestId;
		mStatus = status;
		mUserId = userId;
	}

	public String getRequestId() {
		return mRequestId;
	}

	// "SUCCESSFUL" when paid, otherwise e.g. "FAILED"
	public String getStatus() {
		return mStatus;
	}

	public String getUserId() {
		return mUserId;
	}
}
