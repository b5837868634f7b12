package com.gallerex.android.framework;

import android.content.Context;

/**
 * The intermediary between an active view and the associated model.
 * 
 *
 */
public interface Presenter{
	
	/**
	 * Set an array of queries to kickstart the application.
	 * 
	 * @param iniitialQueries
	 */
	public void setInitialQueriesToLoad(QueryEnum[] iniitialQueries);
	/**
	 * Set an array of valid UserActions that should be prompted 
	 * to the model for modification.
	 * @param userActions
	 */
	public void setValidUserActions(UserActionEnum[] userActions);
	/**
	 * Set the view to be controlled.
	 * @param view
	 */
	public void setUpdatableView(UpdatableView view);
	/**
	 * Set the model that will be accessed for data.
	 * @param model
	 */
	public void setModel(Model model);
	/**
	 * Get the context from the view.
	 * Good for getting SharedPreferences.
	 * @return
	 */
	public Context getContext();
	/**
	 * Perform any cleanup that the view should do when it is no longer being displayed.
	 */
	public void cleanUp();
}
