package com.pelnenia.jhtrip.uis.personal.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;

/**
 * The transaction records (TransactionsFragment) as a screen of their own.
 */
public class TransactionsActivity extends TntNavigatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the records are the QR account's: without one, the user is sent to open it, as the other entries do
        if (!DataModel.getInstance().hasQcodeAccount()) {
            // On this path no layout is set. The activity finishes at once and the user lands on
            // ApplyQcodeActivity.
            showMessage("请先开通二维码账户");
            startActivity(new Intent(this, ApplyQcodeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_container);
        setTitle(R.string.transactions_title);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, new TransactionsFragment()).commitNow();
    }
}
