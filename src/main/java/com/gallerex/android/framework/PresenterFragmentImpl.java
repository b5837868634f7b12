/*
 * Before the fragment's activity is created, setModel, setUpdatableView, setInitialQueriesToLoad
 * and setValidUserActions should run, because onActivityCreated starts one loader per initial
 * query and the loader callbacks call mModel and mUpdatableView without null checks. Each loader
 * id is a QueryEnum id, and onCreateLoader and onLoadFinished map it back through the model's
 * query list. A finished cursor goes to the model, and the view then shows either the data or an
 * error. A content observer can restart chosen queries when a Uri changes, and user actions found
 * in the valid list update the model and may rerun a query.
 */
package com.gallerex.android.framework;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Headless fragment that joins a Model and an UpdatableView: it runs the model's cursor loaders,
 * hands their data to the view, and passes the view's user actions to the model.
 */
public class PresenterFragmentImpl extends Fragment implements Presenter,
        UpdatableView.UserActionListener, LoaderManager.LoaderCallbacks<Cursor> {

    private Model mModel;
    private UpdatableView mUpdatableView;
    private QueryEnum[] mInitialQueriesToLoad;
    private UserActionEnum[] mValidUserActions;
    private ContentObserver mContentObserver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no initial queries set, no loader starts here.
        if (mInitialQueriesToLoad != null) {
            for (QueryEnum query : mInitialQueriesToLoad) {
                // initLoader reuses an existing loader with this id across configuration changes
                // instead of creating a new one.
                LoaderManager.getInstance(this).initLoader(query.getId(), null, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    public void registerContentObserverOnUri(Uri uri, final QueryEnum[] queriesToRun) {
        // Drops any earlier observer first, so at most one is registered at a time.
        cleanUp();
        // The main-looper handler makes onChange run on the main thread.
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Ignores changes that arrive while the fragment is not added.
                if (isAdded()) {
                    for (QueryEnum query : queriesToRun) {
                        LoaderManager.getInstance(PresenterFragmentImpl.this).restartLoader(query.getId(), null, PresenterFragmentImpl.this);
                    }
                }
            }
        };
        // Passing true also reports changes to descendant Uris.
        requireActivity().getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }

    @Override
    public void cleanUp() {
        // Without an activity the observer is not unregistered here, but the field is cleared
        // either way.
        if (mContentObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        }
        mContentObserver = null;
    }

    @Override
    public void setInitialQueriesToLoad(QueryEnum[] initialQueries) {
        mInitialQueriesToLoad = initialQueries;
    }

    @Override
    public void setValidUserActions(UserActionEnum[] userActions) {
        mValidUserActions = userActions;
    }

    @Override
    public void setUpdatableView(UpdatableView view) {
        mUpdatableView = view;
        if (view != null) {
            view.addListener(this);
        }
    }

    @Override
    public void setModel(Model model) {
        mModel = model;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is the query's id, looked up among the model's queries.
        QueryEnum query = QueryEnumHelper.getQueryForId(id, mModel.getQueries());
        return mModel.createCursorLoader(id, mUpdatableView.getDataUri(query), args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        QueryEnum query = QueryEnumHelper.getQueryForId(loader.getId(), mModel.getQueries());
        // A false result from the model sends the view to its error path for this query instead of
        // displaying data.
        if (mModel.readDataFromCursor(data, query)) {
            mUpdatableView.displayData(mModel, query);
        } else {
            mUpdatableView.displayErrorMessage(query);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onUserAction(UserActionEnum action, Bundle args) {
        // With no valid actions set, every action is ignored.
        if (mValidUserActions == null) return;
        for (UserActionEnum valid : mValidUserActions) {
            // Actions match by id, not by identity; an unmatched action does nothing.
            if (valid.getId() == action.getId()) {
                mModel.requestModelUpdate(action, args);
                // Args may name a query to rerun after the model update, by its loader id under
                // RUN_QUERY_ID; restartLoader drops the old results and loads again.
                if (args != null && args.containsKey("RUN_QUERY_ID")) {
                    LoaderManager.getInstance(this).restartLoader(args.getInt("RUN_QUERY_ID"), null, this);
                }
                return;
            }
        }
    }
}
