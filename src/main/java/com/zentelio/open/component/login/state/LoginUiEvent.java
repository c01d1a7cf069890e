/*
 * One-shot commands the view model sends to the dialog UI: show a loading layer with text, hide
 * it, show a toast, or show a toast and hide the loading layer at the same time, with a separate
 * success variant of the last. Each class that carries text holds only one immutable message.
 */
package com.zentelio.open.component.login.state;

/**
 * 一次性的界面事件：加载层、Toast
 */
public abstract class LoginUiEvent {

    public static class ShowLoading extends LoginUiEvent {
        public final String message;

        public ShowLoading(String message) {
            this.message = message;
        }
    }

    public static class HideLoading extends LoginUiEvent {
    }

    public static class ShowToast extends LoginUiEvent {
        public final String message;

        public ShowToast(String message) {
            this.message = message;
        }
    }

    public static class ShowToastAndHideLoading extends LoginUiEvent {
        public final String message;

        public ShowToastAndHideLoading(String message) {
            this.message = message;
        }
    }

    public static class ShowSuccessToastAndHideLoading extends LoginUiEvent {
        public final String message;

        public ShowSuccessToastAndHideLoading(String message) {
            this.message = message;
        }
    }
}
