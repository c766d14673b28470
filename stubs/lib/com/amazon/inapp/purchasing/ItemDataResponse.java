// Own small replacement of the Amazon in-app purchasing client: the Appstore's item data answer,
// listing which of the asked skus the user owns.
package com.amazon.inapp.purchasing;

import java.util.ArrayList;
import java.util.List;

public final class ItemDataResponse {
	private final String mRequestId, mStatus, mUserId;
	private final List<String> mSkus;

	ItemDataResponse(String requestId, String status, String userId, List<String> skus) {
		mRequestId = requestId;
		mStatus = status;
		mUserId = userId;
		mSkus = skus != null ? skus : new ArrayList<String>();
	}

	public String getRequestId() {
		return mRequestId;
	}

	// "SUCCESSFUL" or "FAILED"
	public String getStatus() {
		return mStatus;
	}

	public String getUserId() {
		return mUserId;
	}

	// the asked skus that the user owns
	public List<String> getSkus() {
		return mSkus;
	}
}
