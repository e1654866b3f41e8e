package com.cyletec.vibe.internal;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeState;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import stubs.backend.BackendState;

/**
 * The answer of one module call: callbacks that keep the value or error (and check that they run
 * on the main thread), and waits on the main looper for it.
 */
final class Answer<T> implements VibeApiCallback<T>, VibeApiCompletableCallback {

    private volatile boolean done;
    private boolean onMainThread;
    private T value;
    private Throwable error;

    /** The app, started with a registered (anonymous) user. */
    static AppHost startRegistered() throws Exception {
        final AppHost host = AppHost.start();
        AppHost.await(VibeSdk::isInitialised, "the SDK's start");
        final Answer<String> login = new Answer<>();
        VibeSdk.getInstance().getAccount().anonymousLogin(login, login);
        login.get("anonymousLogin");
        awaitState(VibeState::isRegistered, "registered");
        return host;
    }

    /** Waits until the SDK's state tells monitoring as active or not. */
    static void awaitActive(boolean active) throws Exception {
        awaitState(state -> state.isActive() == active, "active " + active);
    }

    /** Waits until the SDK's state (asked for afresh every 200 ms) meets the condition. */
    private static void awaitState(Predicate<VibeState> condition, String what) throws Exception {
        final long end = System.currentTimeMillis() + 20_000;
        while (true) {
            final CompletableFuture<VibeState> state = VibeSdk.getInstance().getState().toCompletableFuture();
            AppHost.await(state::isDone, "the SDK's state");
            if (condition.test(state.get())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("no state " + what);
            }
            Thread.sleep(200);
        }
    }

    /** The backend's account of the user logged in. */
    static BackendState.Account account(AppHost host) {
        final List<BackendState.Account> accounts = host.backendServer().state().accounts();
        return accounts.get(accounts.size() - 1);
    }

    @Override
    public void onSuccess(T value) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        this.value = value;
        done = true;
    }

    @Override
    public void onComplete() {
        onSuccess(null);
    }

    @Override
    public void onError(Throwable error) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        this.error = error;
        done = true;
    }

    /** The value, once the call answered; an AssertionError when it failed. */
    T get(String what) throws Exception {
        AppHost.await(() -> done, what);
        assertTrue(what + " answered off the main thread", onMainThread);
        if (error != null) {
            throw new AssertionError(what + " failed", error);
        }
        return value;
    }

    /** The error, once the call answered; an AssertionError when it succeeded. */
    Throwable error(String what) throws Exception {
        AppHost.await(() -> done, what);
        assertTrue(what + " answered off the main thread", onMainThread);
        if (error == null) {
            throw new AssertionError(what + " succeeded with " + value);
        }
        return error;
    }
}
