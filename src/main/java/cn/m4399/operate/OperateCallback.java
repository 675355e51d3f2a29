/*
 * Callbacks that a hosting UI implements for pages, option pages, results, loading state, back
 * navigation and dismissal.
 */
package cn.m4399.operate;

interface OperateCallback {
    boolean isShowing();

    void refresh();

    void onBack();

    void showResult(ApiModel.UiResult uiResult);

    void dismiss();

    void showPage(ApiModel.UiRequest uiRequest);

    void showPageWithOption(ApiModel.UiRequest uiRequest, ApiModel.UiOption uiOption);

    void setLoading(boolean loading);

}
