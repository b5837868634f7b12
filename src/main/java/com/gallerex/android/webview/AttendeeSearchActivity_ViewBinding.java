/*
 * ButterKnife binding that fills the activity's recycler view, chips input and toolbar fields from
 * its layout, then clears them on unbind.
 */
package com.gallerex.android.webview;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.pchmn.materialchips.ChipsInput;
import com.galberio.eventapp.R;

public class AttendeeSearchActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AttendeeSearchActivity target;

  @UiThread
  public AttendeeSearchActivity_ViewBinding(AttendeeSearchActivity target) {
    // With no explicit root, the window's decor view is used as the source for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendeeSearchActivity_ViewBinding(AttendeeSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    // These are optional lookups, so a view missing from the layout leaves its field null. The
    // activity checks for null before using these fields.
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.attendee_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.chipsInput = Utils.findOptionalViewAsType(source, R.id.chips_input, "field 'chipsInput'", ChipsInput.class);
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.default_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    AttendeeSearchActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.chipsInput = null;
    target.toolbar = null;

    super.unbind();
  }
}
