package com.gallerex.android.api.error;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sorts failures by kind and forwards them to at most one registered ErrorCodesCallback. With no
 * callback registered, every failure is dropped without any report.
 */
public class ErrorCallbackHandler<T> implements BaseErrorCallback<T> {

	@SuppressWarnings("unused")
	private static final String TAG = ErrorCallbackHandler.class.getSimpleName();

	private ErrorCodesCallback<T> callback;

	public void reigsterErrorCallback( ErrorCodesCallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * Clears the listener whatever argument is passed; the argument is not compared with the
	 * registered one.
	 */
	public void unregisterErrorCallback( ErrorCodesCallback<T> callback) {
		this.callback = null;
	}

	@Override
	public void onError(Call<T> call, Response<T> response) {
		int statusCode = response.code();
		String message = response.message();

		/*
		 * Split the status codes up into authentication, client, and server
		 * errors.
		 */
		if (statusCode == 401) {
			// Authentication error.
			if (callback != null) {
				// 401 is tested before the 4xx range, so it reaches authenticationError and never
				// clientError.
				callback.authenticationError(response);
			}
		} else if (statusCode >= 400 && statusCode < 500) {
			// Client error.
			if (callback != null) {
				callback.clientError(response);
			}
		} else if (statusCode >= 500 && statusCode < 600) {
			// Server error.
			if (callback != null) {
				callback.serverError(response);
			}
		} else {
			// Unexpected error
			if (callback != null) {
				// Any code outside 400-599, for example a 3xx, ends up here, wrapped in a
				// RuntimeException that carries the response text.
				callback.unexpectedError(new RuntimeException(
						"Unexpected response " + response));
			}
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		/*
		 * Determine if we have a network error.
		 */
		if (t instanceof IOException) {
			// I/O failures go to networkError; any other throwable goes to unexpectedError.
			if (callback != null) {
				callback.networkError((IOException) t);
			}
		} else {
			// Unexpected error.
			if (callback != null) {
				callback.unexpectedError(t);
			}
		}
	}

	/**
	 * Like onFailure, but I/O failures go to networkErrorInitialDownloads instead of networkError.
	 */
	public void onFailureInitial(Call<T> call, Throwable t) {
		/*
		 * Determine if we have a network error
		 */
		if (t instanceof IOException) {
			// Network error
			if (callback != null) {
				
				callback.networkErrorInitialDownloads((IOException) t);
			}
			
		} else {
			// Unexpected error.
			if (callback != null) {
				callback.unexpectedError(t);
			}
		}
		
	}
	
	
}
