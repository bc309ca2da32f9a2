/*
 * Shows a splash screen coloured by the saved theme and moves on to HomeActivity after two
 * seconds. onCreate posts a delayed message with what 1 to the handler. When that message arrives,
 * the handler starts HomeActivity and finishes the splash. onDestroy removes the pending message
 * first, so a splash closed early does not launch the home screen.
 */
package com.melvotec.nouno.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.melvotec.nouno.R;
import com.melvotec.nouno.util.ThemePrefs;

public class SplashActivity extends Activity {
    private Context context;
    private RelativeLayout splashView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 triggers the move, and any other message is ignored.
            if (msg.what == 1) {
                handler.removeMessages(1);
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Indexes 0 to 3 each pick one colour resource, and any other index leaves the layout's own
     * background. splashView must already be found when this runs.
     */
    private void applyBackgroundColor(int colorIndex) {
        switch (colorIndex) {
            case 0:
                splashView.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
                break;
            case 1:
                splashView.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 2:
                splashView.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 3:
                splashView.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        context = this;

        splashView = (RelativeLayout) findViewById(R.id.splash_screen_view);

        handler.sendEmptyMessageDelayed(1, 2000);

        applyBackgroundColor(ThemePrefs.getThemeIndex(context));
    }

    @Override
    protected void onDestroy() {
        if (context != null) {
            if (handler != null) {
                handler.removeMessages(1);
                handler = null;
            }

            context = null;
        }
        super.onDestroy();
    }
}
