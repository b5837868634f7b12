/*
 * Binds a connection-row ViewHolder to its item view with ButterKnife: the constructor fills four
 * fields by id, and unbind nulls them again.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class ConnectionsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ConnectionsListAdapter.ViewHolder target;

  public ConnectionsListAdapter$ViewHolder_ViewBinding(ConnectionsListAdapter.ViewHolder target,
      View source) {
    // Kept until unbind; each lookup below throws, naming the field, if its id is missing from
    // source or has the wrong type.
    this.target = target;

    target.fullName = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'fullName'", TextView.class);
    target.timeAgo = Utils.findRequiredViewAsType(source, R.id.time_ago, "field 'timeAgo'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.connection_profile_image, "field 'profileImage'", ImageView.class);
    target.scrollTagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.scroll_tags_recyclerview, "field 'scrollTagsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ConnectionsListAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullName = null;
    target.timeAgo = null;
    target.profileImage = null;
    target.scrollTagsRecyclerView = null;
  }
}
