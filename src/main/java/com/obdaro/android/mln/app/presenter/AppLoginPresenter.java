/*
 * Drives the app login screen as a four-state machine. requestApps moves to authenticating and
 * asks the interactor for the user's app list. The interactor answers through onLoginSuccess or
 * onLoginFailed, which lead to starting the target app, showing the app picker or prompting again
 * for credentials. The view is held weakly, and each state change is pushed through syncViewState.
 * attachView replays the current state and reissues a request that detachView cancelled.
 * Credentials are kept so that setApp can request the list again.
 */
package com.obdaro.android.mln.app.presenter;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obdaro.android.mln.app.interactor.AppListLoginInteractor;
import com.obdaro.mlndata.applist.data.AppDescription;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Presenter for app login screen
 */
public class AppLoginPresenter implements AppListLoginInteractor.Receiver {

    private static final int STATE_NEEDS_CREDENTIALS = 0;
    private static final int STATE_AUTHENTICATING = 1;
    private static final int STATE_NEEDS_APP_SELECTED = 2;
    private static final int STATE_STARTING_APP = 3;

    private final AppListLoginInteractor loginInteractor;

    /**
     * Held weakly so the presenter never keeps a view alive; get() returns null before the first
     * attach and after a detach.
     */
    private WeakReference<View> viewRef = new WeakReference<>(null);

    /**
     * Starts as the int default 0, which is STATE_NEEDS_CREDENTIALS.
     */
    @State
    private int state;
    @NonNull
    private List<AppDescription> appInfoList = Collections.emptyList();
    @Nullable
    private String targetAppId;
    private boolean loginFailed;
    @Nullable
    private String username;
    @Nullable
    private String password;

    /**
     * @param loginInteractor Interactor for requesting app list from MLN service
     * @param targetAppId     if null go to app selection screen, else forward to identified app
     */
    public AppLoginPresenter(AppListLoginInteractor loginInteractor, @Nullable String targetAppId) {
        this.loginInteractor = loginInteractor;
        this.targetAppId = targetAppId;
        loginFailed = false;
        username = null;
        password = null;
    }

    /**
     * Retrieve list of user's apps from mln api
     *
     * @param username mln api login username
     * @param password mln api login password
     */
    public void requestApps(String username, String password) {
        // The list is cleared first so indexOfApp cannot match apps from an earlier login.
        appInfoList = Collections.emptyList();
        this.username = username;
        this.password = password;

        // The request goes out only if at least one credential is non-empty; with both empty, the
        // state and view stay unchanged.
        if (!Strings.isNullOrEmpty(username) || !Strings.isNullOrEmpty(password)) {
            state = STATE_AUTHENTICATING;

            View view = viewRef.get();
            if (view != null) {
                syncViewState(view);
            }

            // If the answer arrives while no view is attached, only the fields change, and the
            // next attachView shows the result.
            loginInteractor.requestApps(username, password, this);
        }
    }

    /**
     * The order of checks matters. The target app starts if it is in the list; otherwise a
     * non-empty list opens the picker; otherwise the stored credentials are used to request again.
     * For example, target "x" with apps "a" and "b" shows the picker.
     */
    public void setApp(@Nullable String targetAppId) {
        this.targetAppId = targetAppId;

        if (indexOfApp(targetAppId) > -1) {
            startApp();
        } else if (!appInfoList.isEmpty()) {
            selectApp();
        } else {
            requestApps(username, password);
        }
    }

    public void startApp() {
        // Throws IllegalStateException when the target is null, empty or not in the loaded list.
        Preconditions.checkState(indexOfApp(targetAppId) > -1, "Can't start an app use is not authenticated to");

        state = STATE_STARTING_APP;

        View view = viewRef.get();
        if (view != null) {
            syncViewState(view);
        }
    }

    /**
     * Attach view to presenter. If previously had a backing view, replace current view with new view
     *
     * @param view The view to attach
     */
    public void attachView(View view) {
        viewRef = new WeakReference<>(view);
        // A request cancelled by detachView during authentication is sent again on reattach,
        // unless the interactor reports one still running.
        if (state == STATE_AUTHENTICATING && !loginInteractor.isRequesting()) {
            loginInteractor.requestApps(username, password, this);
        }
        syncViewState(view);
    }

    public void detachView() {
        viewRef = new WeakReference<>(null);
        loginInteractor.cancelRequest();
    }

    @Override
    public void onLoginSuccess(List<AppDescription> appInfoList) {
        // An empty list counts as a failed login, so the user is prompted again.
        if (appInfoList.isEmpty()) {
            onLoginFailed();
        } else {
            this.appInfoList = ImmutableList.copyOf(appInfoList);
            loginFailed = false;
            setApp(targetAppId);
        }
    }

    @Override
    public void onLoginFailed() {
        appInfoList = Collections.emptyList();
        loginFailed = true;

        state = STATE_NEEDS_CREDENTIALS;

        View view = viewRef.get();
        if (view != null) {
            syncViewState(view);
        }
    }

    /**
     * Linear search by id that returns -1 for a null or empty id or when nothing matches.
     */
    private int indexOfApp(@Nullable String targetAppId) {
        if (!Strings.isNullOrEmpty(targetAppId)) {
            int max = appInfoList.size();

            for (int i = 0; i < max; i++) {
                if (targetAppId.equals(appInfoList.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void selectApp() {
        state = STATE_NEEDS_APP_SELECTED;

        View view = viewRef.get();
        if (view != null) {
            syncViewState(view);
        }
    }

    /**
     * Each case sets all three panels so nothing stale stays visible. STATE_STARTING_APP calls
     * view.startApp on every sync, including each reattach.
     */
    private void syncViewState(View view) {
        switch (state) {
            case STATE_NEEDS_CREDENTIALS:
                view.showLoginPrompt(username, password, loginFailed);
                view.hideLoading();
                view.hideAppSelection();
                break;
            case STATE_AUTHENTICATING:
                view.hideLoginPrompt();
                view.showLoading();
                view.hideAppSelection();
                break;
            case STATE_NEEDS_APP_SELECTED:
                view.hideLoginPrompt();
                view.hideLoading();
                view.showAppSelection(appInfoList);
                break;
            case STATE_STARTING_APP:
                view.hideLoginPrompt();
                view.hideLoading();
                view.hideAppSelection();
                view.startApp(targetAppId);
                break;
            default:
                throw new IllegalStateException("Unsupported state " + state);
        }
    }

    public interface View {
        void showLoading();

        void hideLoading();

        void showLoginPrompt(String username, String password, boolean failed);

        void hideLoginPrompt();

        void showAppSelection(List<AppDescription> appList);

        void hideAppSelection();

        void startApp(String targetAppId);
    }

    @IntDef({STATE_NEEDS_CREDENTIALS, STATE_AUTHENTICATING, STATE_NEEDS_APP_SELECTED, STATE_STARTING_APP})
    private @interface State {
    }
}
