package com.pelnenia.jhtrip.uis.personal.infos;

import android.os.Bundle;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;

/**
 * Opens a QR account with the form of RealAuthFragment; finishes once the account is made.
 */
public class ApplyQcodeActivity extends TntNavigatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setTitle(R.string.apply_qcode_title);
        // commitNow adds the form at once instead of queuing it. RealAuthFragment finishes this
        // activity after a successful apply.
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, new RealAuthFragment()).commitNow();
    }
}
