/*
 * Binds the external web view and its progress bar into an ExternalLinkWebViewActivity. Both views
 * are required, so binding fails if either is missing from the layout. unbind nulls both fields,
 * and a second call throws.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class ExternalLinkWebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ExternalLinkWebViewActivity target;

  public ExternalLinkWebViewActivity_ViewBinding(ExternalLinkWebViewActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ExternalLinkWebViewActivity_ViewBinding(ExternalLinkWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.externalWebView = Utils.findRequiredViewAsType(source, R.id.external_webview, "field 'externalWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.external_web_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ExternalLinkWebViewActivity target = this.target;
    // Clearing the target first makes any later unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.externalWebView = null;
    target.progressBar = null;

    super.unbind();
  }
}
