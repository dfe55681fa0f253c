package com.lenovo.ideafriend.base.activity;

import android.os.Bundle;

/**
 * Base for activities that commit fragment transactions: keeps track of whether the activity has
 * saved its state, so callers can check isSafeToCommitTransactions() before a commit.
 */
public abstract class TransactionSafeActivity extends LenovoReaperActivity {

    private boolean mIsSafeToCommitTransactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSafeToCommitTransactions = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart allows commits again after onSaveInstanceState, without waiting for onResume.
        mIsSafeToCommitTransactions = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsSafeToCommitTransactions = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared after super has saved the state; only the next onStart or onResume sets it back.
        mIsSafeToCommitTransactions = false;
    }

    /**
     * False between onSaveInstanceState and the next onStart/onResume: a fragment transaction
     * committed then would throw.
     */
    public boolean isSafeToCommitTransactions() {
        return mIsSafeToCommitTransactions;
    }
}
