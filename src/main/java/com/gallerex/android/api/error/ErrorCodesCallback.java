/*
 * Callback contract with one method per failure kind, so callers can react separately to
 * authentication, client, server, network and unexpected errors.
 */
package com.gallerex.android.api.error;

import java.io.IOException;

import retrofit2.Response;

public interface ErrorCodesCallback<T> {
	void authenticationError(Response<?> response);
	void clientError(Response<?> response);
	void serverError(Response<?> response);
	void networkError(IOException e);
	void networkErrorInitialDownloads(IOException e);
	void unexpectedError(Throwable t);
}
