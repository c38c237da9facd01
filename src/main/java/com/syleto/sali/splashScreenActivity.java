package com.syleto.sali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher, and the target of every notification's tap: opens MainActivity and finishes. */
public class splashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps Back in MainActivity from returning to this screen.
        finish();
    }
}
