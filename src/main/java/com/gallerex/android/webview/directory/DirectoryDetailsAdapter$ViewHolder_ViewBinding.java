/*
 * Connects an adapter row holder to its two text views by id and disconnects them again. Both
 * lookups are optional, so a missing view leaves its field null instead of throwing.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class DirectoryDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DirectoryDetailsAdapter.ViewHolder target;

  @UiThread
  public DirectoryDetailsAdapter$ViewHolder_ViewBinding(DirectoryDetailsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.dataTitle = Utils.findOptionalViewAsType(source, R.id.data_title, "field 'dataTitle'", TextView.class);
    target.dataValue = Utils.findOptionalViewAsType(source, R.id.data_value, "field 'dataValue'", TextView.class);
  }

  @Override
  public void unbind() {
    DirectoryDetailsAdapter.ViewHolder target = this.target;
    // unbind may run only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataTitle = null;
    target.dataValue = null;
  }
}
