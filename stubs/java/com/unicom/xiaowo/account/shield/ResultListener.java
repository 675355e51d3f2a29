// Stand-in for China Unicom's one-key login SDK listener (com.unicom.xiaowo.account.shield), which
// can't be had here: only the member the operate SDK calls.
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String json);
}
