/*
 * Binds BaseActivity's optional toolbar field; the one-argument constructor looks the toolbar up
 * in the window's decor view, and unbind clears the field again.
 */
package com.gallerex.android.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class BaseActivity_ViewBinding implements Unbinder {

  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.mActionBarToolbar = Utils.findOptionalViewAsType(source, R.id.default_toolbar, "field 'mActionBarToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
  }
}
