/*
 * Shows the legal screen: a trademark notice, a disclaimer and a privacy statement, each loaded
 * into its own WebView from fixed text. Every user interaction calls RelianceACOApp.startSession,
 * as onCreate does before anything else, and the action bar menu handles sign out and settings.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.R;

public class LegalActivity extends AppCompatActivity  {

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_privacy);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        // setDisplayOptions replaces all display options at once, so only the home icon and the
        // title are shown, with the launcher icon set next.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME| ActionBar.DISPLAY_SHOW_TITLE);


        actionBar.setIcon(R.mipmap.ic_launcher);

        // Template whose %s receives each text block. It justifies the text, and the HTML also
        // turns the &trade; entities into symbols.
        String textHead = "<html><body style=\"text-align:justify\"> %s </body></Html>";
        String textTM = "Military Acuity Model&trade; is a registered trademark of ProcessProxy Corporation. Tasks At Risk&trade; is a registered trademark of ProcessProxy Corporation.";
        String textDisclaimer = "This is neither diagnostic nor a treatment advice. This information is from the Electronic Medical Record to identify tasks which are at risk for failure that may require assistance from the support team. Team shall evaluate the degree of concern and what to consider.";
        String textPrivacy = "Information in this application should only be given to those who need to know about the patient and their tasks. Any personal patient identification details gathered from the end - user will not be shared with those outside the business associates involved in the Tasks At Risk Micro-Targeting.";

        WebView webViewTM = (WebView) findViewById(R.id.webViewTM);
        // The text goes in as a format argument, so a percent sign in it is not read as a format
        // code; loadData then receives the page as HTML in UTF-8.
        webViewTM.loadData(String.format(textHead, textTM), "text/html", "utf-8");

        WebView webViewDisclaimer = (WebView) findViewById(R.id.webViewDisclaimer);
        webViewDisclaimer.loadData(String.format(textHead, textDisclaimer), "text/html", "utf-8");

        WebView webViewPrivacy = (WebView) findViewById(R.id.webViewPrivacy);
        webViewPrivacy.loadData(String.format(textHead, textPrivacy), "text/html", "utf-8");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only sign out and settings are handled here; any other item goes to the superclass.
        if (id == R.id.action_signout) {
            // Same sign-out call as on the meetings screen: the stored sessionId, or an empty
            // string, plus the action name.
            new SignOutActivity(getApplicationContext(), RelianceACOApp.mPref.getString("sessionId",""), "sign_out");
            return true;
        }else if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            // Settings opens on top of this screen, which stays in the back stack.
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
