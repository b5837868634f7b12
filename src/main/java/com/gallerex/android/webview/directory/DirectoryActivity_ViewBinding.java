/*
 * Looks up the directory screen's views under a root view and stores them in the activity's
 * fields, then clears those fields on unbind. The base binding runs first when binding and last
 * when unbinding: the super constructor runs before these fields are set, and super.unbind runs
 * after they are cleared. Required lookups must find their view in the layout, while optional ones
 * may leave the field null.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class DirectoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DirectoryActivity target;

  public DirectoryActivity_ViewBinding(DirectoryActivity target) {
    // With only the activity given, the window's decor view is the root, so each id is searched
    // across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public DirectoryActivity_ViewBinding(DirectoryActivity target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup throws if the id is absent or the view has another type, and the quoted
    // field name goes into that error message.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    // The progress bar, attendee list and filter drawer are optional, so the activity may find
    // null in these three fields.
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.dir_progress, "field 'progressBar'", ProgressBar.class);
    target.mRecyclerView = Utils.findOptionalViewAsType(source, R.id.attendee_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.filterDrawer = Utils.findOptionalViewAsType(source, R.id.filter_drawer, "field 'filterDrawer'", DrawerLayout.class);
    target.filterRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_recyclerview, "field 'filterRecyclerView'", RecyclerView.class);
    target.clearFilters = Utils.findRequiredViewAsType(source, R.id.clearAll, "field 'clearFilters'", Button.class);
    target.closeDrawerButton = Utils.findRequiredViewAsType(source, R.id.closeDrawer, "field 'closeDrawerButton'", Button.class);
    target.emptyViewButton = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyViewButton'");
    target.labelNoResults = Utils.findRequiredViewAsType(source, R.id.label_no_results, "field 'labelNoResults'", TextView.class);
    target.filterLabelContainer = Utils.findRequiredView(source, R.id.filters_label_container, "field 'filterLabelContainer'");
  }

  @Override
  public void unbind() {
    DirectoryActivity target = this.target;
    // The target is detached before the fields are cleared, so a second unbind fails here instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.progressBar = null;
    target.mRecyclerView = null;
    target.filterDrawer = null;
    target.filterRecyclerView = null;
    target.clearFilters = null;
    target.closeDrawerButton = null;
    target.emptyViewButton = null;
    target.labelNoResults = null;
    target.filterLabelContainer = null;

    super.unbind();
  }
}
