package com.gallerex.android.framework;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * M is the type of data passed to displayData. It is unbounded, so the view and the model must
 * agree on it.
 */
public interface UpdatableView<M>{
	
	/**
	 * Receive a userAction along with a bundle of optional data representing how the view should act,
	 * or what data should be processed.
	 *
	 */
	public interface UserActionListener {
	
		/**
		 * Listeners receive every action the view raises and read any optional data from the
		 * bundle.
		 */
		void onUserAction(UserActionEnum userAction, Bundle bundle);
	
	}
	
	/**
	 * Display an error message associated with the
	 * QueryEnum that the view should receive.
	 *
	 * @param queryEnum
	 */
	public void displayErrorMessage(QueryEnum queryEnum);
	/**
	 * Display the data in a way that is expected
	 * based on the QueryEnum
	 *
	 * @param data
	 * @param query
	 */
	void displayData(M data, QueryEnum query);
	/**
	 * Get the Uri that will be used in the CursorLoader
	 * based on the QueryEnum
	 *
	 * @param qe
	 * @return
	 */
	Uri getDataUri(QueryEnum qe);
	/**
	 * The Context of the view
	 *
	 * @return
	 */
	Context getContext();
	/**
	 * Add a UserActionListener that will receive
	 * requests from the UpdatableView.
	 *
	 * @param listener
	 */
	void addListener(UserActionListener listener);
	
}
