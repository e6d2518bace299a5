/* Stand-in for the call screens (a call needs a camera, a microphone and a media server): it shows who is called and ends with a result. */
package com.torvinor.voip;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** What both call screens show: who is called, in which kind of call, and a hang-up button. */
abstract class CallScreen extends Activity {
    private final String kind;

    CallScreen(String kind) {
        this.kind = kind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        TextView peer = new TextView(this);
        peer.setTextSize(22);
        peer.setText((getIntent().getBooleanExtra("is_caller", false) ? "Calling " : "Call from ")
                + getIntent().getStringExtra("peer_name") + " (" + kind + ")");
        Button hangUp = new Button(this);
        hangUp.setText("Hang up");
        hangUp.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        screen.addView(peer);
        screen.addView(hangUp);
        setContentView(screen);
    }
}
