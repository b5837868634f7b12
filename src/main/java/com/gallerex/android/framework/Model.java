package com.gallerex.android.framework;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.Loader;

/**
 * Data side of the view/presenter split. requestModelUpdate returns false for actions it does not
 * handle. The loaderId given to createCursorLoader is meant to match the getId() of an entry in
 * getQueries().
 */
public interface Model {

	/**
	 * Collaborative method that performs an action as a result of the userAction,
	 * may read values from bundle for further user specified criteria
	 * 
	 * It returns true if it processed the userAction, it returns false
	 * if it did not process the useraction 
	 * 
	 * @param userAction
	 * @param bundle
	 * @return
	 */
	boolean requestModelUpdate(UserActionEnum userAction, Bundle bundle);
	
	/**
	 * Collaborative method that reads data from the cursor using the appropriate 
	 * mappings for the QueryEnum
	 * @param cursor
	 * @param qEnum
	 * @return
	 */
	boolean readDataFromCursor(Cursor cursor, QueryEnum qEnum);
	/**
	 * Collaborative method that converts the loaderId to the proper QueryEnum and builds the appropriate CursorLoader
	 * using the uri, arguments, and projection that is configured for the QueryEnum.
	 * 
	 * @param loaderId
	 * @param uri
	 * @param args
	 * @return
	 */
	Loader<Cursor> createCursorLoader(int loaderId, Uri uri, Bundle args);
	/**
	 * Returns the QueryEnums that can be processed by this model.
	 * @return
	 */
	QueryEnum[] getQueries();
	
}
