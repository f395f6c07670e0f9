/*
 * Base activity for the video screens. It turns the action bar's home button into a back arrow
 * that closes the screen, keeps the launching intent's extras in a public field, and inflates an
 * options menu whose resource id the subclass passes to the constructor.
 */
package com.elnedor.video.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elnedor.okulaile.R;

public class BaseVideoActivity extends AppCompatActivity {

    public ActionBar actionBar;
    public Bundle extras;
    private int MenuId;

    public BaseVideoActivity(int menuId) {
        MenuId = menuId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
        extras = getIntent().getExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of -1, which every subclass shown passes, skips inflation, but the method
        // still returns true.
        if (MenuId != -1)
            getMenuInflater().inflate(MenuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public String formatString(int stringResId, String code) {
        // The string resource needs a format specifier such as %s for the code to appear in the
        // text.
        return String.format(getString(stringResId), code);
    }
}
