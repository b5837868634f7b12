/*
 * Shows the About screen. It has a version line built from a formatted HTML string, buttons that
 * open the terms and privacy pages in an external browser, and a button that shows open-source
 * licenses through AboutUtils. The up arrow in the action bar closes the activity.
 */
package com.gallerex.android.about;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.gallerex.android.ui.BaseActivity;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.galberio.eventapp.R;

import java.util.Objects;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.button_terms) Button termsOfServiceButton;
    @BindView(R.id.button_privacy) Button privacyPolicyButton;
    @BindView(R.id.button_app_title)Button appTitleVersion;
    @BindView(R.id.button_open_source) Button openSourceLicenses;

    private static final String TAG = "AboutActivity";

    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The activity's theme must provide an action bar. If it does not, requireNonNull throws
        // here and creation fails.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The fixed version "4.0.3" fills the format argument of about_main. The result is parsed
        // as HTML, so markup in that resource is shown as styling.
        String title = getString(R.string.about_main, "4.0.3");
        appTitleVersion.setText(Html.fromHtml(title));
        setUpClickListeners();
    }

    /**
     * appTitleVersion gets no listener, so only the other three buttons respond to taps.
     */
    private void setUpClickListeners() {
        termsOfServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExternalBrowser("https://www.company.example/us/en/support/shipping-support/legal-terms-conditions.page");
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExternalBrowser("https://www.company.example/us/en/support/shipping-support/legal-terms-conditions/privacy-notice.page");
            }
        });

        openSourceLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUtils.showOpenSourceLicenses(AboutActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // android.R.id.home is the up arrow enabled in onCreate. Finishing returns to whichever
        // activity opened this one, and all other items go to the base class.
        if(menuItem.getItemId() == android.R.id.home )
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
