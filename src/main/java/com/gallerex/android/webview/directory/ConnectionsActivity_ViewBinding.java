/*
 * Binds a ConnectionsActivity to its layout with ButterKnife. The constructor looks up fourteen
 * views by id, stores them in the activity's fields, and attaches debounced click listeners that
 * call six activity handlers; unbind reverses both steps. The six views that carry listeners are
 * also kept in this object's own fields, because unbind needs them to detach the listeners after
 * the activity fields are cleared. Binding needs the layout already in place, and unbind may run
 * only once, since a second call throws.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class ConnectionsActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held only until unbind; a null value marks the bindings as already cleared.
   */
  private ConnectionsActivity target;

  /**
   * Each of the six View fields kept here holds a view that has a click listener, so unbind can
   * remove that listener; nothing else reads them.
   */
  private View selectTagsButtonView;

  private View selectionDoneButtonView;

  private View clearSelectionButtonView;

  private View updateUserTagsView;

  private View personalSelectionDoneView;

  private View personalClearSelectionView;

  public ConnectionsActivity_ViewBinding(ConnectionsActivity target) {
    // Uses the window's decor view as the lookup root, so every id is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  public ConnectionsActivity_ViewBinding(final ConnectionsActivity target, View source) {
    // The base binding runs first, so its views are bound before this class's.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has a different
    // type, and the quoted text names the field in that error.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.connection_user_image, "field 'profileImage'", ImageView.class);
    target.userFullName = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'userFullName'", TextView.class);
    // One lookup serves both the selectTagsButton field and its click handler, so the view is
    // found once, then cast and stored separately for unbind.
    view = Utils.findRequiredView(source, R.id.select_tags_btn, "field 'selectTagsButton' and method 'selectTagsButtonClick'");
    target.selectTagsButton = Utils.castView(view, R.id.select_tags_btn, "field 'selectTagsButton'", Button.class);
    selectTagsButtonView = view;
    // The debouncing listener ignores clicks that follow too quickly, so a double tap runs the
    // handler once; it calls the activity through the captured final parameter, not through
    // this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTagsButtonClick();
      }
    });
    target.selectedTags = Utils.findRequiredViewAsType(source, R.id.tags_selected, "field 'selectedTags'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh_connections, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.connectionsTitle = Utils.findRequiredViewAsType(source, R.id.connections_sub_title, "field 'connectionsTitle'", TextView.class);
    target.currentSelectedTags = Utils.findRequiredViewAsType(source, R.id.tags_current, "field 'currentSelectedTags'", TextView.class);
    target.connectionsListRecyclerView = Utils.findRequiredViewAsType(source, R.id.connections_list_recycler_view, "field 'connectionsListRecyclerView'", RecyclerView.class);
    target.connectionFilterContainer = Utils.findRequiredViewAsType(source, R.id.connection_filter_container, "field 'connectionFilterContainer'", LinearLayout.class);
    target.filterTagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_tag_recycler_view, "field 'filterTagsRecyclerView'", RecyclerView.class);
    target.personalTagsContainer = Utils.findRequiredViewAsType(source, R.id.connection_personal_container, "field 'personalTagsContainer'", LinearLayout.class);
    target.personalTagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.personal_tag_recycler_view, "field 'personalTagsRecyclerView'", RecyclerView.class);
    target.personalImageView = Utils.findRequiredViewAsType(source, R.id.personal_user_image, "field 'personalImageView'", ImageView.class);
    target.personalFullName = Utils.findRequiredViewAsType(source, R.id.personal_full_name, "field 'personalFullName'", TextView.class);
    // This button and the four after it have no activity field; only their click handlers are
    // wired, and the views are kept just for unbind.
    view = Utils.findRequiredView(source, R.id.selection_done_btn, "method 'selectionDoneButtonClick'");
    selectionDoneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectionDoneButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_selection_btn, "method 'clearSelectionButtonClick'");
    clearSelectionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSelectionButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_connection_tags, "method 'updateUserTagsClick'");
    updateUserTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateUserTagsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_selection_done_btn, "method 'personalSelectionTagsDoneClick'");
    personalSelectionDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personalSelectionTagsDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_clear_selection_btn, "method 'personalClearSelectionClick'");
    personalClearSelectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personalClearSelectionClick();
      }
    });
  }

  @Override
  public void unbind() {
    ConnectionsActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to the views, so code running after
    // unbind sees null rather than a detached view.
    target.profileImage = null;
    target.userFullName = null;
    target.selectTagsButton = null;
    target.selectedTags = null;
    target.swipeRefreshLayout = null;
    target.connectionsTitle = null;
    target.currentSelectedTags = null;
    target.connectionsListRecyclerView = null;
    target.connectionFilterContainer = null;
    target.filterTagsRecyclerView = null;
    target.personalTagsContainer = null;
    target.personalTagsRecyclerView = null;
    target.personalImageView = null;
    target.personalFullName = null;

    // Removing each listener breaks the link from the view to its anonymous listener, which
    // captures the activity.
    selectTagsButtonView.setOnClickListener(null);
    selectTagsButtonView = null;
    selectionDoneButtonView.setOnClickListener(null);
    selectionDoneButtonView = null;
    clearSelectionButtonView.setOnClickListener(null);
    clearSelectionButtonView = null;
    updateUserTagsView.setOnClickListener(null);
    updateUserTagsView = null;
    personalSelectionDoneView.setOnClickListener(null);
    personalSelectionDoneView = null;
    personalClearSelectionView.setOnClickListener(null);
    personalClearSelectionView = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
