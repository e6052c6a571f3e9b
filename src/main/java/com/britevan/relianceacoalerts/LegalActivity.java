/*
 * Shows three fixed texts, a trademark notice, a disclaimer and a privacy statement, each in its
 * own WebView. Each text is wrapped in one justified HTML template. The screen calls
 * RelianceACOApp.startSession on creation and on every user interaction, as the home screen does.
 * It offers the same sign-out and settings menu.
 */
package com.britevan.relianceacoalerts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;

public class LegalActivity extends AppCompatActivity {

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_privacy);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setIcon(R.mipmap.ic_launcher);

        // The single %s takes the body text; the text goes in unescaped, so it must already be
        // valid HTML, as the &trade; entities are.
        String html = "<html><body style=\"text-align:justify\"> %s </body></Html>";
        String tm = "Military Acuity Model&trade; is a registered trademark of ProcessProxy Corporation. Tasks At Risk&trade; is a registered trademark of ProcessProxy Corporation.";
        String disclaimer = "This is neither diagnostic nor a treatment advice. This information is from the Electronic Medical Record to identify tasks which are at risk for failure that may require assistance from the support team. Team shall evaluate the degree of concern and what to consider.";
        String privacy = "Information in this application should only be given to those who need to know about the patient and their tasks. Any personal patient identification details gathered from the end - user will not be shared with those outside the business associates involved in the Tasks At Risk Micro-Targeting.";

        WebView webView = (WebView) findViewById(R.id.webViewTM);
        // The three WebViews share the template and differ only in the text placed into %s before
        // loadData receives it.
        webView.loadData(String.format(html,tm), "text/html", "utf-8");
        WebView webViewDisclaimer = (WebView) findViewById(R.id.webViewDisclaimer);
        webViewDisclaimer.loadData(String.format(html,disclaimer), "text/html", "utf-8");
        WebView webViewPrivacy = (WebView) findViewById(R.id.webViewPrivacy);
        webViewPrivacy.loadData(String.format(html,privacy), "text/html", "utf-8");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Same menu handling as HomeActivity: sign-out builds a SignOutActivity with the
        // application context, session id and "sign_out"; settings opens SettingsActivity; other
        // items fall through to the default.
        if (id == R.id.action_signout) {
            new SignOutActivity(getApplicationContext(), RelianceACOApp.sessionID, "sign_out");
        }
        else if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(LegalActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
