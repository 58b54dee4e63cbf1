package com.zallezo.rokucast.acts.billing;

/**
 * Outcome of a billing call: a response code (0 is success) and an optional message.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}
}
