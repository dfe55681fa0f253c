/*
 * Gives the account framework an authenticator for ACCOUNT_TYPE accounts: onCreate builds one
 * Authenticator and onBind hands out its binder. Only getAuthToken returns real data, the
 * account's stored password used as the token; addAccount and hasFeatures give fixed refusals,
 * editProperties throws, and the other callbacks return null.
 */
package com.lenovo.lenovoim.model.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator of the "com.lenovo" accounts, one per logged-in IM number (UserModel adds them with
 * the login token as password). Accounts come only from the IM login, never from the settings screen.
 */
public class AuthenticationService extends Service {
    public static final String ACCOUNT_TYPE = "com.lenovo";

    /**
     * Set in onCreate and read in onBind; Android runs onCreate before any onBind, so the field is
     * set by the time a binder is asked for.
     */
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The account framework calls the authenticator through this binder, not through the
        // Service itself.
        return mAuthenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        Authenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Any request to edit this account type's properties fails with this exception rather
            // than with an error bundle.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            // An error bundle instead of an intent, so adding an account from the system ends here
            // with ERROR_CODE_UNSUPPORTED_OPERATION and the message below.
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "log in through the IM settings");
            return result;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            // The password comes back unchanged as the token; authTokenType and options are not
            // read, so every token type gets the same value.
            String token = AccountManager.get(mContext).getPassword(account);
            Bundle result = new Bundle();
            // An account with no stored password yields ERROR_CODE_BAD_AUTHENTICATION instead of a
            // token.
            if (token == null) {
                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
                result.putString(AccountManager.KEY_ERROR_MESSAGE, "not logged in");
            } else {
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, token);
            }
            return result;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // Every feature query is answered false, whatever features are asked for.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
