/*
 * Stand-in for appcompat-v7's AppCompatActivity (the support library is not served): a framework
 * Activity whose support action bar wraps the framework action bar of the window's theme.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }
}
