/*
 * Shows anti-addiction popups on the session's current activity: modal dialogs, a bubble banner
 * and a single prompt popup. Each show method takes an info object and a params map. Button
 * presses go to handleButtonAction, which switches on the button's action string. For
 * "new_popups", the next info object is looked up in params by nextKey and shown by its runtime
 * type, with the pressed dialog passed on as previous so that "pop_back" can show it again. State
 * shared across calls: currentDialog, dismissed by prepareDialog before each new one; popupDialog,
 * which allows one prompt at a time; the latest bubbleView; and bubbleSize, which the shared touch
 * listener uses.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.AgaPopupInfo;
import cn.m4399.operate.BubbleInfo;
import cn.m4399.operate.ButtonInfo;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.CouponActionHandler;
import cn.m4399.operate.ExitRecorder;
import cn.m4399.operate.GuestAuthInfo;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.LinkInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ManualCheckInfo;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ProcessUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.TipNotice;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.VisitorInfo;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.account.LoginResults;
import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.Map;

class AntiPopupManager {
    /**
     * Latest bubble shown; each showBubble overwrites it, and dismissAllDialogs closes bubbles
     * through it with dismissAll.
     */
    BannerWindow bubbleView;
    /**
     * Receives follow-up show requests from dispatchByKey for guest-auth, aga, manual-check and
     * bubble data, so the listener decides how they are shown.
     */
    private final AntiListener actionHandler;
    /**
     * Last dialog from showAgaDialog, showGuestAuthDialog or showConfirmDialog; visitor dialogs
     * are never stored here, so prepareDialog and dismissAllDialogs do not reach them.
     */
    private Dialog currentDialog;
    /**
     * Non-null while a prompt popup is up; showPromptPopup uses it as a guard, and dismissPopup
     * resets it to null.
     */
    private LoadingDialog popupDialog;
    /**
     * Pixel size of 100dp, computed lazily by prepareDialog or showPromptPopup; while it is still
     * 0 the touch listener's proximity box is empty.
     */
    private int bubbleSize;

    AntiPopupManager(AntiListener actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * Dismisses the current dialog, every bubble and the prompt popup, in that order. An exception
     * from one step skips the later steps and is only printed. currentDialog keeps its reference
     * after dismissal.
     */
    public void dismissAllDialogs() {
        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            // 关闭气泡
            if (bubbleView != null) {
                bubbleView.dismissAll();
            }
            // 关闭弹窗
            dismissPopup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes only the prompt popup, not currentDialog or bubbles, and frees the popupDialog guard
     * so a later prompt can show.
     */
    public void dismissCurrentPopup() {
        dismissPopup();
    }

    /**
     * Needs a live activity. The previous currentDialog is dismissed and the close broadcast is
     * sent before the new dialog is built and shown. Both buttons are handled with no previous
     * dialog, and the body click opens data.link.
     */
    public void showAgaDialog(final AgaPopupInfo data, final Map<String, Object> params) {
        Logger.debug("showDialogInUI->%s", data);
        final Activity activity = OperateSession.getInstance().getActivity();
        if (!ActivityHelper.isAlive(activity)) {
            Logger.warn("activity is null or isFinishing");
            return;
        }
        prepareDialog(activity);

        sendCloseBroadcast(activity);
        // The casts in the button listeners rely on the dialog passing itself as the
        // DialogInterface argument.
        currentDialog = new AgaDialog(activity, data, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEntityPage(activity, data.link);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleButtonAction(activity, (AgaDialog) dialog, null, data.positiveAction(), params);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleButtonAction(activity, (AgaDialog) dialog, null, data.negativeAction(), params);
            }
        }).setTouchListener(bubbleTouchListener);
        currentDialog.show();
    }

    /**
     * Computes bubbleSize once from the display density: at density 3.0, 100dp gives 300 px. Then
     * it dismisses the last dialog without clearing the field.
     */
    private void prepareDialog(Activity activity) {
        if (bubbleSize <= 0) {
            bubbleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * 发送关闭所有弹窗的广播
     */
    private void sendCloseBroadcast(Activity activity) {
        Intent intent = new Intent(CloseDialog.CLOSE_ACTION);
        activity.sendBroadcast(intent);
    }

    /**
     * previous is the dialog whose "new_popups" button led here, or null. Passing it on lets
     * "pop_back" show it again and lets closing actions dismiss both dialogs.
     */
    public void showGuestAuthDialog(final GuestAuthInfo entity, final Map<String, Object> params, final Dialog previous) {
        final Activity activity = OperateSession.getInstance().getActivity();
        if (!ActivityHelper.isAlive(activity)) {
            return;
        }
        prepareDialog(activity);
        final GuestAuthDialog dialog = new GuestAuthDialog(activity, entity);
        // The setters return the same dialog, so the configured instance is what becomes
        // currentDialog; they must run before show because onCreate reads them.
        currentDialog = dialog
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This dialog is the one handled, even when a later one has replaced
                        // currentDialog and shown this one again through pop_back.
                        handleButtonAction(activity, dialog, previous, entity.closeButton, params);
                    }
                })
                .setAccountClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleButtonAction(activity, dialog, previous, entity.accountButton, params);
                    }
                })
                .setTouchListener(bubbleTouchListener);
        currentDialog.show();
    }

    /**
     * Same flow as the guest-auth dialog: previous is kept for "pop_back", and both buttons go
     * through handleButtonAction.
     */
    public void showConfirmDialog(final ManualCheckInfo confirm,
                                  final Map<String, Object> params,
                                  final Dialog previous) {
        final Activity activity = OperateSession.getInstance().getActivity();
        if (!ActivityHelper.isAlive(activity)) {
            return;
        }
        prepareDialog(activity);
        final ManualCheckDialog dialog = new ManualCheckDialog(activity, confirm);
        currentDialog = dialog
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonAction(activity, dialog, previous,
                                confirm.closeButton, params);
                    }
                })
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonAction(activity, dialog, previous,
                                confirm.actionButton, params);
                    }
                })
                .setTouchListener(bubbleTouchListener);
        currentDialog.show();
    }

    /**
     * Replaces bubbleView with no dismiss of the old one, so an earlier bubble closes through its
     * own button or timer, or through dismissAll.
     */
    public void showBubble(final BubbleInfo bubble,
                           final Map<String, Object> params) {
        final Activity activity = OperateSession.getInstance().getActivity();
        if (!ActivityHelper.isAlive(activity)) {
            return;
        }

        Logger.debug("showBubbleInUI->%s", bubble);

        // The callback is created before the bubble so the factory can wire label clicks to it.
        // The built window is then stored back into it so jumps act on this exact bubble.
        final BubbleAuthCallback labelClick = new BubbleAuthCallback(this, activity, bubble);
        // The local copy captures this bubble for the button below, so pressing it dismisses this
        // bubble even after a later showBubble has replaced bubbleView.
        final BannerWindow shown = bubbleView = labelClick.bubbleView = BubbleFactory.create(activity, bubble, labelClick);

        final ButtonInfo content = bubble.button;
        // With an empty action no positive button is set at all.
        if (!TextUtils.isEmpty(content.action)) {
            bubbleView.setPositiveButton(Html.fromHtml(content.text), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No dialogs are involved, so both are null; dismissPair tolerates that. The
                    // bubble is dismissed after the action runs.
                    handleButtonAction(activity, null, null, content, params);
                    shown.dismiss();
                }
            });
        }
    }

    /**
     * A second prompt while one is showing is dropped, not queued. This path skips prepareDialog,
     * so bubbleSize is computed here too.
     */
    public void showPromptPopup(final TipNotice prompt, final Map<String, Object> params) {
        if (popupDialog != null) {
            return;
        }
        if (bubbleSize <= 0) {
            bubbleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, OperateSession.getInstance().getActivity().getResources().getDisplayMetrics());
        }
        popupDialog = new LoadingDialog(OperateSession.getInstance().getActivity(), prompt,
                new Callback<Void>() {
                    @Override
                    public void onResult(CallbackResult<Void> result) {
                        // The popup is cleared first, so the guard is free before the follow-up
                        // named by prompt.nextKey is shown.
                        dismissPopup();
                        dispatchByKey(params, prompt.nextKey);
                    }
                })
                .setTouchListener(bubbleTouchListener);
        popupDialog.show();
    }

    /**
     * The field is nulled even when dismiss throws, so the guard in showPromptPopup is always
     * released.
     */
    private void dismissPopup() {
        try {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupDialog = null;
    }

    /**
     * Nothing happens when params is null or lacks nextKey, or when the value matches none of the
     * five types. Every type except BubbleInfo first marks the anti manager's popup as showing.
     * Example: nextKey mapped to a BubbleInfo only calls onBubbleShow and leaves the flag
     * untouched.
     */
    private void dispatchByKey(Map<String, Object> params, String nextKey) {
        Activity activity = OperateSession.getInstance().getActivity();
        if (params == null || !params.containsKey(nextKey)) {
            return;
        }
        Object o = params.get(nextKey);
        if (o instanceof GuestAuthInfo) {
            OperateSession.getInstance().antiManager().setPopupShowing(true);
            actionHandler.onAntiAuthDialogShow((GuestAuthInfo) o, params);
        } else if (o instanceof BubbleInfo) {
            actionHandler.onBubbleShow((BubbleInfo) o, params);
        } else if (o instanceof VisitorInfo) {
            OperateSession.getInstance().antiManager().setPopupShowing(true);
            showVisitorDialog(activity, null, params, (VisitorInfo) o);
        } else if (o instanceof AgaPopupInfo) {
            OperateSession.getInstance().antiManager().setPopupShowing(true);
            actionHandler.onDialogShow((AgaPopupInfo) o, params);
        } else if (o instanceof ManualCheckInfo) {
            OperateSession.getInstance().antiManager().setPopupShowing(true);
            actionHandler.onManualCheckDialogShow((ManualCheckInfo) o, params);
        }
    }

    /**
     * 处理按钮动作
     */
    private void handleButtonAction(final Activity activity,
                                    final Dialog current,
                                    final Dialog previous,
                                    ButtonInfo btn,
                                    final Map<String, Object> params) {
        // Actions not listed fall to default and do nothing.
        switch (btn.action) {
            case "kill_process": // 杀进程
                // The anti manager is stopped before the process is killed.
                OperateSession.getInstance().antiManager().stop();
                ProcessUtils.killProcess(OperateSession.getInstance().getActivity());
                break;
            case "new_popups": // 跳转新弹窗
                // The next dialog is built first, with current as its previous, and only then are
                // current and previous dismissed. The new dialog still holds current, so
                // "pop_back" can show it again.
                dispatchToDialog(activity, current, params, btn.nextKey);
                dismissPair(current, previous);
                break;
            case "pop_back": // 返回上一级弹窗
                // Needs both dialogs to be non-null, which holds for dialogs opened through
                // "new_popups" with a previous dialog.
                current.dismiss();
                previous.show();
                break;
            case "exit_popup":
                // The progress dialog stays up until the refresh callback. If the result needs a
                // relogin, only a toast is shown and the popups stay open. Otherwise the listener
                // gets params, both dialogs close, and a success code also logs the user out.
                ProgressDialog progressDialog =
                        ProgressDialog.show(activity, ResourceHelper.stringId("m4399_ope_loading"));
                OperateSession.getInstance().antiManager().refresh(OperateSession.getInstance().getUser(), true, false,
                        new Callback<HeartbeatResult>() {
                            @Override
                            public void onResult(CallbackResult<HeartbeatResult> result) {
                                progressDialog.dismiss();
                                if (LoginResults.needsRelogin(result)) {
                                    ToastHelper.show(result.message());
                                    return;
                                }
                                actionHandler.onDataChanged(params);
                                dismissPair(current, previous);
                                if (LoginResults.isSuccessCode(result)) {
                                    LoginResults.logout();
                                }
                            }
                        });
                break;
            case "go_to_gamebox": // 跳转游戏盒子
                new CouponActionHandler().launchGameBoxApp(OperateSession.getInstance().getActivity());
                break;
            case "switch_account":
                // Dialogs close only after the account request succeeds; on failure they stay
                // open.
                verifyThenDismiss(activity, current, previous);
                break;
            case "wssfxx":
                InfoPageLauncher.launch(activity);
                break;
            case "exit_game":
                // 退出游戏
                UserInfo user = OperateSession.getInstance().getUser();
                ExitRecorder.record(user.account(), user.nickname());
                OperateCenter.getInstance().logout();
                dismissPair(current, previous);
                OperateSession.getInstance().antiManager().stop();
                UserCenterDialogHelper.sendCloseBroadcast(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Either argument may be null; each non-null one is dismissed.
     */
    private void dismissPair(Dialog current, Dialog previous) {
        if (current != null) {
            current.dismiss();
        }
        if (previous != null) {
            previous.dismiss();
        }
    }

    private void verifyThenDismiss(Activity activity, final Dialog current, final Dialog previous) {
        AccountHelper.requestWithPrompt(activity, 23, new Callback<UserInfo>() {
            @Override
            public void onResult(CallbackResult<UserInfo> result) {
                if (result.isSuccess()) {
                    dismissPair(current, previous);
                }
            }
        });
    }

    /**
     * Mirrors dispatchByKey but shows directly without setting the popup flag. previous is the
     * pressed dialog: it is forwarded to guest-auth, visitor and confirm dialogs, while aga
     * dialogs and bubbles get none.
     */
    private void dispatchToDialog(Activity activity, Dialog previous, Map<String, Object> params, String nextKey) {
        if (params != null && params.containsKey(nextKey)) {
            Object o = params.get(nextKey);
            if (o instanceof GuestAuthInfo) {
                showGuestAuthDialog((GuestAuthInfo) o, params, previous);
            } else if (o instanceof BubbleInfo) {
                showBubble((BubbleInfo) o, params);
            } else if (o instanceof VisitorInfo) {
                showVisitorDialog(activity, previous, params, (VisitorInfo) o);
            } else if (o instanceof AgaPopupInfo) {
                showAgaDialog((AgaPopupInfo) o, params);
            } else if (o instanceof ManualCheckInfo) {
                showConfirmDialog((ManualCheckInfo) o, params, previous);
            }
        }
    }

    /**
     * Not stored in currentDialog, so it closes only through its own buttons' actions. Both
     * buttons pass the given previous on to handleButtonAction.
     */
    private void showVisitorDialog(final Activity activity,
                                   final Dialog previous,
                                   final Map<String, Object> params,
                                   final VisitorInfo visitor) {
        (new VisitorDialog(activity, visitor,
                new AbsDialog.Options()
                        .layout(ResourceHelper.layoutId("m4399_ope_aga_visitor_dialog"))
                        .width(ResourceHelper.dimenId("m4399_ope_dialog_width_big"))
                        .positive(visitor.positiveText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleButtonAction(activity, (VisitorDialog) dialog, previous, visitor.positiveAction(), params);
                            }
                        })
                        .negative(visitor.negativeText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleButtonAction(activity, (VisitorDialog) dialog, previous, visitor.negativeAction(), params);
                            }
                        }))).setTouchListener(bubbleTouchListener).show();
    }

    /**
     * Package-visible so BubbleAuthDoneCallback can open a bubble's link. A dead activity or null
     * entity is logged and ignored.
     */
    void openEntityPage(Activity activity, LinkInfo entity) {
        if (!ActivityHelper.isAlive(activity)) {
            Logger.debug("WARNING:  error for activity is null");
            return;
        }

        if (entity == null) {
            Logger.debug("WARNING:  error for entity is null");
            return;
        }

        // route through the game center app when it is available
        if (ActivityHelper.canResolve("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter") &&
                entity.routeId != 0) {
            new CouponActionHandler().toForumPost(entity.routeParam, entity.routeId, "extra_main_anti").show(activity);
        } else {
            // Fallback that opens entity.url full screen in OperateActivity, with entity.title as
            // the title.
            HtmlFullScreenFragment54.builder().fragment(BBSFragment.class)
                    .title(entity.title)
                    .setNavigation(1)
                    .url(entity.url)
                    .start(activity, OperateActivity.class);
        }
    }

    /**
     * Shared by every dialog and popup here, and invoked on touch-down. Null coordinates count as
     * 0, and a tracked position of (0,0) counts as none.
     */
    private final TouchObserver bubbleTouchListener = new TouchObserver() {
        @Override
        public void onTouch(MotionEvent event) {
            int curX = (int) event.getRawX();
            int curY = (int) event.getRawY();
            Pair<Integer, Integer> pair = OperateSession.getInstance().touchTracker().lastPosition();
            Integer lastX = pair.first;
            if (lastX == null) {
                lastX = 0;
            }
            Integer lastY = pair.second;
            if (null == lastY) {
                lastY = 0;
            }
            if (lastX == 0 && lastY == 0) {
                return;
            }
            // touch landed near the tracked position
            if (curX > lastX - bubbleSize / 3 && curX < lastX + bubbleSize
                    && curY > lastY - bubbleSize / 3 && curY < lastY + bubbleSize) {
                OperateSession.getInstance().touchTracker().handleNearbyTouch();
            }
        }
    };
}
