/*
 * Keeps a comma-separated list of recent accounts in a preference store, newest first and at most
 * five entries long; saveAccount rewrites the list with the given account at the front, and
 * getAccounts returns the stored string as it is.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.PreferenceStore;

class AccountHistory {
    private static final String HISTORY_PREF_NAME = "history_accounts";
    private static final String ACCOUNTS_KEY = "accounts";
    private static final int MAX_HISTORY = 5;

    static void saveAccount(String account) {
        PreferenceStore prefs = PreferenceStore.of(HISTORY_PREF_NAME);

        String origin = prefs.getString(ACCOUNTS_KEY, "");
        if (origin == null) {
            prefs.put(ACCOUNTS_KEY, (Object) account);
            return;
        }

        String[] accounts = origin.split(",");
        StringBuilder storing = new StringBuilder(account);

        int i = 0;
        for (String item : accounts) {
            // Skips repeats of the new account, empty pieces from the split, and every older entry
            // after the fourth kept one, so the new account plus four older ones gives at most
            // MAX_HISTORY. Saving "b" over "a,b" gives "b,a".
            if (account.equals(item) || item.isEmpty() || i >= MAX_HISTORY - 1) {
                continue;
            }

            storing.append(",").append(item);
            ++i;
        }

        // Store accounts.
        prefs.put(ACCOUNTS_KEY, (Object) storing.toString()).apply();
    }

    static String getAccounts() {
        return PreferenceStore.of(HISTORY_PREF_NAME).getString(ACCOUNTS_KEY, "");
    }
}
