/*
 * Base activity that places each subclass layout inside a shared navigator frame with a toolbar, a
 * title and a back area. It also offers toast and MD5 helpers. setContentView builds the frame and
 * keeps the toolbar and title views, so setNavigatorHidden only works after it has run. Title
 * changes made after that are copied into the navigator title.
 */
package com.pelnenia.jhtrip.uis.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenia.jhtrip.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Activity with the shared navigator (layout_navigator) above its content: title, back button.
 */
public class TntNavigatorActivity extends AppCompatActivity {

    private Toolbar mTbNavigator;
    private TextView mNavigatorTitle;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent because this frame itself becomes the window content below.
        View root = getLayoutInflater().inflate(R.layout.activity_navigator, null);
        // attachToRoot is true, so the subclass layout is added straight into the
        // navigator_content container.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.navigator_content), true);
        mTbNavigator = (Toolbar) root.findViewById(R.id.tb_navigator);
        mNavigatorTitle = (TextView) root.findViewById(R.id.navigator_title);
        // Starts with the activity's current title. onTitleChanged keeps it in step later on.
        mNavigatorTitle.setText(getTitle());
        // The right button area is always hidden here. Only the left area is wired, and it
        // finishes the activity.
        root.findViewById(R.id.layout_right_btns).setVisibility(View.GONE);
        root.findViewById(R.id.layout_left_btns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.setContentView(root);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mNavigatorTitle != null) {
            mNavigatorTitle.setText(title);
        }
    }

    /**
     * Throws NullPointerException if setContentView(int) has not run, since mTbNavigator is set
     * only there.
     */
    public void setNavigatorHidden(boolean hidden) {
        mTbNavigator.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** MD5 as upper-case hex, the same as Action's. */
    public static String md5(String text) {
        // Null or empty input gives an empty string, and so does a platform without MD5.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            // getBytes uses the platform default charset, which is UTF-8 on Android. b & 0xff
            // turns the signed byte into 0–255, and %02X pads it to two upper-case digits, so byte
            // -1 gives "FF" and 10 gives "0A".
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
