/*
 * Starts a full-screen page from the given ids and styles. Its onCreate reads them back from the
 * Intent and has a FullNewsDelegate build its content inside a bare FrameLayout.
 */
package com.yd.em.full;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.yd.em.EmH5BarStyle;
import com.yd.em.EmTabStyle;
import com.yd.em.FullNewsDelegate;

/**
 * The full-screen news page the "more" bar opens: a FullNewsDelegate filling the whole window.
 */
public class EmFullNewsActivity extends AppCompatActivity {

    public static void start(Context context, String vUid, String locationId, EmH5BarStyle barStyle, EmTabStyle tabStyle) {
        Intent intent = new Intent(context, EmFullNewsActivity.class);
        intent.putExtra("v_id", vUid);
        intent.putExtra("location_id", locationId);
        intent.putExtra("h5_bar_style", barStyle);
        intent.putExtra("tab_style", tabStyle);
        // Starting an Activity from a non-Activity Context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK. An Activity Context opens the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        FullNewsDelegate delegate = new FullNewsDelegate();
        // The styles travel as Serializable extras, so each is cast back; a missing extra gives
        // null.
        delegate.setEmH5BarStyle((EmH5BarStyle) getIntent().getSerializableExtra("h5_bar_style"));
        delegate.setEmTabStyle((EmTabStyle) getIntent().getSerializableExtra("tab_style"));
        // These extra keys must match the ones written in start.
        delegate.init(this, content, getIntent().getStringExtra("v_id"), getIntent().getStringExtra("location_id"), null);
    }
}
