package com.gallerex.android.framework;

/**
 * Actions are told apart only by getId(), so ids within one set should differ.
 */
public interface UserActionEnum {
	/**
	 * Returns an int that serves to act as an identifier
	 * used in View to handle user actions accordingly.
	 *
	 * @return
	 */
	public int getId();

}
