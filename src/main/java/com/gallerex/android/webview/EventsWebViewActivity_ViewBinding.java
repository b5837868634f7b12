/*
 * Binds the views of an EventsWebViewActivity from a view tree into its fields and sends debounced
 * clicks on the banner image to onBannerImageClick. The web view, navigation list and banner image
 * are required, so binding fails if any is missing from the layout. The drawer and toolbar are
 * optional and may be left null. unbind clears every field and the banner listener, and a second
 * call throws.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class EventsWebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EventsWebViewActivity target;

  /**
   * Holds the banner view so unbind can detach the click listener it registered.
   */
  private View view7f0b007f;

  public EventsWebViewActivity_ViewBinding(EventsWebViewActivity target) {
    // Uses the window's decor view as the root to search, so this works only once the activity's
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public EventsWebViewActivity_ViewBinding(final EventsWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.myWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'myWebView'", WebView.class);
    // Optional lookup: a layout without a drawer leaves this field null rather than failing.
    target.drawerLayout = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationRecyclerView = Utils.findRequiredViewAsType(source, R.id.nav_recyclerview, "field 'navigationRecyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.banner_image_view, "method 'onBannerImageClick'");
    target.bannerImageView = Utils.castView(view, R.id.banner_image_view, "field 'bannerImageView'", ImageView.class);
    view7f0b007f = view;
    // The debouncing listener drops clicks that arrive too soon after a previous one, so rapid
    // taps trigger only one banner action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBannerImageClick();
      }
    });
    target.defaultToolbar = Utils.findOptionalViewAsType(source, R.id.default_toolbar, "field 'defaultToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // The target is cleared first, so any later call hits the check above and throws instead of
    // touching stale views.
    EventsWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myWebView = null;
    target.drawerLayout = null;
    target.navigationRecyclerView = null;
    target.bannerImageView = null;
    target.defaultToolbar = null;

    view7f0b007f.setOnClickListener(null);
    view7f0b007f = null;

    super.unbind();
  }
}
