/*
 * Shows the bundled sample image under a custom toolbar. Its layout provides the toolbar and the
 * title view.
 */
package com.selvinor.sketchphotoeditor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;

/**
 * Shows the bundled sample image under the toolbar; back closes it.
 */
public class SampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        // The toolbar must become the action bar before the next line, otherwise
        // getSupportActionBar would have none to return.
        setSupportActionBar(findViewById(R.id.toolbar));
        // Clears the default title so only the layout's own title view shows on the toolbar.
        getSupportActionBar().setTitle(null);
        // Gives the layout's title view the app font through AppUtils.
        AppUtils.applyFont(getApplicationContext(), findViewById(R.id.toolbar_title));
    }
}
