package com.zenredex.util.billing;

/**
 * The outcome of a billing operation: the store's response code and a message.
 */
public class BillingResult {
	/** Response code of success. */
	public static final int OK = 0;

	final int response;
	final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
