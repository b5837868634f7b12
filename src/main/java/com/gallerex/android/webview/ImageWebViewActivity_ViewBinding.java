/*
 * Binds the activity's imageWebView field to the WebView with id image_webview inside a source
 * view, which defaults to the window's decor view. unbind clears that field, and any later unbind
 * throws.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class ImageWebViewActivity_ViewBinding extends BaseActivity_ViewBinding {

    private ImageWebViewActivity target;

    public ImageWebViewActivity_ViewBinding(ImageWebViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ImageWebViewActivity_ViewBinding(ImageWebViewActivity target, View source) {
        super(target, source);

        this.target = target;
        target.imageWebView = Utils.findRequiredViewAsType(source, R.id.image_webview, "field 'imageWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        ImageWebViewActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target before the parent unbind means any further unbind fails the null check
        // instead of touching released views.
        this.target = null;
        target.imageWebView = null;
        super.unbind();
    }
}
