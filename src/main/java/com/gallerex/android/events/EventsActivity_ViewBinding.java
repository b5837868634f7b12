/*
 * Binds the four views that EventsActivity injects: after the base binding runs, it looks each one
 * up under the given root and casts it to its field type. findRequiredViewAsType throws if a view
 * is missing or has the wrong type. The one-argument constructor uses the window's decor view as
 * the root. unbind nulls the fields so the activity keeps no view references.
 */
package com.gallerex.android.events;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class EventsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private EventsActivity target;

    public EventsActivity_ViewBinding(EventsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EventsActivity_ViewBinding(EventsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
        target.mRefreshBtn = Utils.findRequiredViewAsType(source, R.id.refresh_btn, "field 'mRefreshBtn'", ImageButton.class);
        target.mLogoutBtn = Utils.findRequiredViewAsType(source, R.id.logout_btn, "field 'mLogoutBtn'", ImageButton.class);
    }

    @Override
    public void unbind() {
        EventsActivity target = this.target;
        // Clearing target on the first call makes a second unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.mSearchView = null;
        target.mRefreshBtn = null;
        target.mLogoutBtn = null;

        super.unbind();
    }
}
