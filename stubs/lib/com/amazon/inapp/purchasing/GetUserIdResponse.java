// Own small replacement of the Amazon in-app purchasing client: the Appstore's user id answer.
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {
	private final String mStatus, mUserId;

	GetUserIdResponse(String status, String userId) {
		mStatus = status;
		mUserId = userId;
	}

	// "SUCCESSFUL" or "FAILED"
	public String getStatus() {
		return mStatus;
	}

	public String getUserId() {
		return mUserId;
	}
}
