// Stand-in for China Telecom's one-key login SDK listener (cn.com.chinatelecom.account.sdk), which
// can't be had here: only the member the operate SDK calls.
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String json);
}
