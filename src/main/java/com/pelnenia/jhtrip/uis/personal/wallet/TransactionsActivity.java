package com.pelnenia.jhtrip.uis.personal.wallet;

import android.os.Bundle;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;

/**
 * The transaction records (TransactionsFragment) as a screen of their own.
 */
public class TransactionsActivity extends TntNavigatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setTitle(R.string.transactions_title);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, new TransactionsFragment()).commitNow();
    }
}
