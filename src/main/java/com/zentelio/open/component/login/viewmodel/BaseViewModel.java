package com.zentelio.open.component.login.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zentelio.open.component.login.state.LoginUiEvent;

/**
 * Holds the one-shot UI events (loading, toasts) and decides whether a request's result is still
 * wanted: not after the user cancelled the loading dialog, a newer request started, or the dialog
 * was closed.
 */
public abstract class BaseViewModel extends ViewModel {
    private final MutableLiveData<LoginUiEvent> uiEvent = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loadingCancelled;
    private boolean active = true;
    /** Bumped by every request and every cancel; a result whose number is stale is dropped. */
    private int operation;

    public LiveData<LoginUiEvent> getUiEvent() {
        return uiEvent;
    }

    public void setLoadingCancelled(boolean cancelled) {
        loadingCancelled = cancelled;
    }

    public void cancelCurrentOperation() {
        operation++;
    }

    /** Stops delivering results; safe to call any number of times. */
    public void deactivate() {
        active = false;
        operation++;
    }

    /** Shows the loading dialog and returns the number the request's result must carry. */
    protected int startOperation(String loadingMessage) {
        uiEvent.setValue(new LoginUiEvent.ShowLoading(loadingMessage));
        return ++operation;
    }

    /** Runs the result handler on the main thread if the request is still the current one. */
    protected void deliver(int op, Runnable result) {
        mainHandler.post(() -> {
            if (active && op == operation && !loadingCancelled) {
                result.run();
            }
        });
    }

    protected void showError(String message) {
        uiEvent.setValue(new LoginUiEvent.ShowToastAndHideLoading(message));
    }

    protected void showSuccess(String message) {
        uiEvent.setValue(new LoginUiEvent.ShowSuccessToastAndHideLoading(message));
    }
}
