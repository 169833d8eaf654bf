// Stand-in for ZXing's com.google.zxing.client.android.CaptureActivity: the camera scanner is a device,
// so it finishes at once with RESULT_CANCELED (nothing scanned).
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
