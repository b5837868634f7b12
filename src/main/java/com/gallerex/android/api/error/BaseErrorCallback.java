package com.gallerex.android.api.error;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives failed Retrofit calls: error responses and thrown exceptions arrive separately.
 */
public interface BaseErrorCallback<T> {

	/**
	 * Called with an unsuccessful response.
	 */
	void onError(Call<T> call, Response<T> response);
	
	/**
	 * Called when the call failed with an exception.
	 */
	void onFailure(Call<T> call, Throwable t);
	
}
