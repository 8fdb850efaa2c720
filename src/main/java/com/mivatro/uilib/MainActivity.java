/*
 * An empty activity that adds nothing to AppCompatActivity's defaults.
 */
package com.mivatro.uilib;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
