/*
 * A full-screen web page for filling in feedback, with a navigation bar offering back, customer
 * service and return-to-game. onViewCreated exposes a ComplaintsJSHandler to the page as
 * "CommitComplaintsSuccess"; its commit listener closes this fragment. It then builds the bar with
 * the fragment's title and two tools. Customer service opens only when the config enables it.
 * Return-to-game sends the close broadcast and finishes the hosting activity.
 */
package cn.m4399.operate.extension.ics;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.ConfigModel;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.support.app.NavigationBar;

public class FeedbackFragment extends HtmlFullScreenFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ComplaintsJSHandler jsHandler = new ComplaintsJSHandler();
        // The page reports a successful commit through this name, and the listener below then
        // closes the fragment.
        webView.addJsInterface(jsHandler, "CommitComplaintsSuccess");
        jsHandler.setListener(new ComplaintsJSHandler.CommitListener() {
            @Override
            public void onCommit() {
                FeedbackFragment.this.close();
            }
        });
        new NavigationBar(findView(ResourceHelper.getId("m4399_navigation_bar")))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackFragment.this.onBackPressed();
                    }
                })
                .setTitle(getTitle())
                .addTools(ResourceHelper.layoutId("m4399_ope_extension_nav_tools_iv_text"),
                        new NavigationBar.Tool(ResourceHelper.getId("m4399_ope_id_iv_service"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FeedbackFragment.this.openCustomerService();
                            }
                        }),
                        new NavigationBar.Tool(ResourceHelper.getId("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitToGame();
                            }
                        }));
    }

    /**
     * Opens customer service when the config has it switched on.
     */
    private void openCustomerService() {
        ConfigModel.CustomerConfig customer = OperateSession.getInstance().getConfig().customer;
        // Does nothing when customer service is disabled in the config.
        if (customer.enabled) {
            new HtmlFullScreenFragment54().openCustomerService(getActivity(), customer.enterUrl, null);
        }
    }

    private void exitToGame() {
        FragmentActivity context = getActivity();
        // Skipped if the activity is already gone, so neither the broadcast nor finish runs.
        if (ActivityHelper.isAlive(context)) {
            UserCenterDialogHelper.sendCloseBroadcast(context);
            context.finish();
        }
    }
}
