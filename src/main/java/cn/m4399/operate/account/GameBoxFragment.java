/*
 * Headless fragment that starts the game box OAuth flow through GameBoxLogin and passes the
 * activity result back to it. When the operate config exists and login is enabled on the session,
 * onCreate launches the game box with the action from its arguments. Otherwise it rebuilds the app
 * context, reports a code 5 broken-state result to LoginManager and finishes. Any exception during
 * onCreate leads to the same failure report and finish.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.Logger;
import cn.m4399.operate.component.OperateFragment;

public class GameBoxFragment extends OperateFragment {
    private final GameBoxLogin gameBoxLogin = new GameBoxLogin();

    @Override
    protected int getLayoutId() {
        // No layout and a null view from onCreateView keep the fragment invisible; it exists to
        // receive onActivityResult.
        return 0;
    }

    @Override
    protected void initViews() {
        // do nothing
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OperateConfig operateConfig = OperateCenter.getInstance().getConfig();
        try {
            // A null config or disabled login both fall through to the broken-state path.
            if (operateConfig != null && this.session().isLoginEnabled()) {
                Bundle arguments = getArguments();
                if (arguments != null) {
                    // The default action is used when the argument key is absent.
                    gameBoxLogin.startGameBox(this, arguments.getString("LoginRelayFragment.KEY_ACTION_OAUTH",
                            "com.m4399.gamecenter.action.OAUTH"));
                } else {
                    Logger.info("GameBoxFragment onCreate getArguments is null");
                }
                // This return also covers null arguments, so the fragment then stays without
                // launching or reporting anything.
                return;
            }

            if (getContext() != null) {
                // With a context available, the app context is set up from the config before the
                // failure is shown and reported; the game key is null if the config is missing.
                AppContext.Builder launchParams = new AppContext.Builder(getContext()
                        .getApplicationContext())
                        .gameKey(operateConfig == null ? null : operateConfig.getGameKey())
                        .theme(OperateSession.DEFAULT_ORIENTATION)
                        .title(ResourceHelper.getString(ResourceHelper
                                .getId("m4399_ope_init_prompt_sdk_name")))
                        .version(OperateSession.getSdkVersion())
                        .environment("release")
                        .module("operate")
                        .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                        .enterAnim(ResourceHelper.animId("m4399_ope_support_slide_in_right"))
                        .exitAnim(ResourceHelper.animId("m4399_ope_support_slide_out_left"))
                        .popEnter(ResourceHelper.animId("m4399_ope_support_slide_in_left"))
                        .popExit(ResourceHelper.animId("m4399_ope_support_slide_out_right"))
                        .animStyle(ResourceHelper.styleId("m4399.Anim.Slide"))
                        .notchCompat(operateConfig != null && operateConfig.compatNotch())
                        .statusBar(true);
                AppContext.setup(launchParams);
                ToastHelper.show(ResourceHelper.getId("m4399_error_broken_state"));
                LoginManager.getInstance().onOauthResult(new CallbackResult<OauthModel>(5,
                        false, ResourceHelper.getId("m4399_error_broken_state")));
                finish();
                return;
            }

            // With no context, nothing is reported and the fragment is not finished.
            Logger.info("GameBoxFragment onCreate getContext is null");
        } catch (Exception e) {
            e.printStackTrace();
            LoginManager.getInstance().onOauthResult(new CallbackResult<OauthModel>(5,
                    false, ResourceHelper.stringId("m4399_error_broken_state")));
            finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result without filtering by request code; GameBoxLogin gets the hosting
        // activity along with it.
        gameBoxLogin.handleResult(getActivity(), requestCode, resultCode, data);
    }
}
