/*
 * Connects NewCameraActivity's view fields to views under the given root and routes taps on the
 * tag-users button to tagUsersBtnClick; unbind clears them again. Required lookups throw if the
 * layout lacks the view, while optional ones leave the field null.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galberio.eventapp.R;

public class NewCameraActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NewCameraActivity target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View view7f0b027c;

  public NewCameraActivity_ViewBinding(NewCameraActivity target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public NewCameraActivity_ViewBinding(final NewCameraActivity target, View source) {
    super(target, source);

    this.target = target;

    target.caption = Utils.findRequiredViewAsType(source, R.id.photo_caption, "field 'caption'", EditText.class);
    target.imageView = Utils.findOptionalViewAsType(source, R.id.picture, "field 'imageView'", ImageView.class);
    target.videoView = Utils.findOptionalViewAsType(source, R.id.video, "field 'videoView'", VideoView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.image_progress, "field 'progressBar'", ProgressBar.class);
    target.userTagNames = Utils.findOptionalViewAsType(source, R.id.user_tag_names, "field 'userTagNames'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tag_users_btn, "method 'tagUsersBtnClick'");
    target.fab = Utils.castView(view, R.id.tag_users_btn, "field 'fab'", FloatingActionButton.class);
    view7f0b027c = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls tagUsersBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tagUsersBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewCameraActivity target = this.target;
    // A second unbind throws instead of clearing nothing, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.caption = null;
    target.imageView = null;
    target.videoView = null;
    target.progressBar = null;
    target.userTagNames = null;
    target.fab = null;

    view7f0b027c.setOnClickListener(null);
    view7f0b027c = null;

    // Parent bindings are released after this class's own.
    super.unbind();
  }
}
