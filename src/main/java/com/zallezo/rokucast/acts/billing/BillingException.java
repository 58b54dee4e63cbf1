package com.zallezo.rokucast.acts.billing;

/**
 * A billing failure carrying its result. Unchecked, so callers may catch it around calls that
 * declare none.
 */
public class BillingException extends RuntimeException {
	private final BillingResult result;

	public BillingException(BillingResult result) {
		this.result = result;
	}

	public BillingResult getResult() {
		return result;
	}
}
