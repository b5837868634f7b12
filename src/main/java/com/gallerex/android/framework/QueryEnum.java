package com.gallerex.android.framework;

/**
 * Ids should be unique within one array, because lookup returns the first match.
 */
public interface QueryEnum {
	/**
	 * Returns an int that serves to act as an identifier
	 * used in LoaderManager to differentiate separate CursorLoaders.
	 * 
	 * @return
	 */
	public int getId();
	/**
	 * Returns an array of Strings as the projection to be used
	 * in the associated CursorLoader.
	 * @return
	 */
	public String[] getProjection();
	
}
