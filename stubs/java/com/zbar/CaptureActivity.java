// Stand-in for the zbar scanner's CaptureActivity: there is no camera here, so it only says so.
package com.zbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("没有可用的摄像头，无法扫码");
        setContentView(text);
    }
}
