package com.zentelio.open.component.login.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * The dialog's own lifecycle. It is STARTED from construction, so LiveData delivers at once, and
 * destroy() moves it to DESTROYED, which removes its observers.
 */
public class DialogLifecycleOwner implements LifecycleOwner {
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public DialogLifecycleOwner() {
        registry.setCurrentState(Lifecycle.State.STARTED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    public void destroy() {
        registry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}
