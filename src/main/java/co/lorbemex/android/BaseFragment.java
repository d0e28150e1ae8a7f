/*
 * Base for fragments that need a style, an API client and a session context store, all supplied by
 * ServiceProvider. injectDependencies sets all three fields; it runs on attach and on create, and
 * each getter reruns it when its field is still null. The lifecycle overrides log the concrete
 * subclass name. setActionBarTitle puts the upper-cased greeting title on the host activity's
 * action bar.
 */
package co.lorbemex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.lorbemex.android.ui.style.UjetStyle;

public abstract class BaseFragment extends Fragment {

    public UjetStyle uiStyle;
    public UjetApi presenter;
    public ContextStore router;

    public void setActionBarTitle() {
        // The host activity is cast to BaseActivity, so a host of another type throws
        // ClassCastException; a detached fragment gets null and returns early.
        AppCompatActivity activity = (BaseActivity) getActivity();
        if (null == activity) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setTitle(getString(R.string.ujet_greeting_navigation_title).toUpperCase());
    }

    /**
     * Overwrites all three fields on every call, which happens on attach, on create and from any
     * getter that finds its field null.
     */
    public final void injectDependencies(Context context) {
        uiStyle = ServiceProvider.provideStyle(context);
        presenter = ServiceProvider.provideApiClient(context);
        router = ServiceProvider.provideUjetContext(context);
    }

    /**
     * Lazy fallback for callers that run before attach has injected the dependencies; getRouter
     * and getUiStyle follow the same pattern.
     */
    public final UjetApi getPresenter() {
        if (presenter == null) {
            injectDependencies(getActivity());
        }
        return presenter;
    }

    /**
     * The support API client and the session context, under the names the fragments use.
     */
    public final UjetApi apiManager() {
        return getPresenter();
    }

    public final ContextStore ujetContext() {
        return getRouter();
    }

    public final ContextStore getRouter() {
        if (router == null) {
            injectDependencies(getActivity());
        }
        return router;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        injectDependencies(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses getActivity rather than the context passed in, so the dependencies always come from
        // the host activity.
        injectDependencies(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies(getActivity());
        Logger3.logAssert("onCreate %s", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger3.logAssert("onDestroy %s", getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger3.logAssert("onDestroyView %s", getClass().getSimpleName());
    }

    @Override
    public final void onStart() {
        super.onStart();
        Logger3.logAssert("onStart %s", getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger3.logAssert("onStop %s", getClass().getSimpleName());
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger3.logAssert("onViewCreated %s", getClass().getSimpleName());
    }

    public final UjetStyle getUiStyle() {
        if (uiStyle == null) {
            injectDependencies(getActivity());
        }
        return uiStyle;
    }

    /**
     * The SDK style that the screen's views are painted with.
     */
    public final UjetStyle ujetStyle() {
        return getUiStyle();
    }
}
