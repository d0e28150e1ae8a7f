package com.raltetia.roktsdk.internal.dagger.widget;

import android.app.Activity;
import android.content.Context;

import com.raltetia.roktsdk.Rokt;
import com.raltetia.roktsdk.Widget;
import com.raltetia.roktsdk.Widget_MembersInjector;
import com.raltetia.roktsdk.internal.api.RoktAPI;
import com.raltetia.roktsdk.internal.dagger.singleton.AppComponent;
import com.raltetia.roktsdk.internal.dagger.singleton.RoktAppConfig;
import com.raltetia.roktsdk.internal.overlay.OverlayActivity;
import com.raltetia.roktsdk.internal.overlay.OverlayActivity_MembersInjector;
import com.raltetia.roktsdk.internal.overlay.bottomsheet.BottomSheetActivity;
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler;
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler;
import com.raltetia.roktsdk.internal.requestutils.PlacementViewCallBack;
import com.raltetia.roktsdk.internal.requestutils.SchedulerProvider;
import com.raltetia.roktsdk.internal.requestutils.WidgetEventHandler;
import com.raltetia.roktsdk.internal.requestutils.WidgetEventHandler_Factory;
import com.raltetia.roktsdk.internal.util.Logger;
import com.raltetia.roktsdk.internal.util.NavigationManager;
import com.raltetia.roktsdk.internal.util.NavigationManager_Factory;
import com.raltetia.roktsdk.internal.util.PreferenceUtil;
import com.raltetia.roktsdk.internal.util.ViewErrorHandler;
import com.raltetia.roktsdk.internal.util.ViewErrorHandler_Factory;
import com.raltetia.roktsdk.internal.util.WidgetAnimator;
import com.raltetia.roktsdk.internal.util.WidgetAnimator_Factory;
import com.raltetia.roktsdk.internal.viewdata.FooterViewData;
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData;
import com.raltetia.roktsdk.internal.viewmodel.FooterViewModel;
import com.raltetia.roktsdk.internal.viewmodel.FooterViewModel_Factory;
import com.raltetia.roktsdk.internal.viewmodel.RoktWidgetViewModel;
import com.raltetia.roktsdk.internal.viewmodel.RoktWidgetViewModel_Factory;
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository;
import com.raltetia.roktsdk.internal.widget.PlacementStateBag;

import javax.inject.Provider;

import q00.d_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerWidgetComponent {
  private DaggerWidgetComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  // Both widgetModule and appComponent are required. Unlike the networkModule in
  // DaggerAppComponent.Builder, neither one gets a default in build().
  public static final class Builder {
    private WidgetModule widgetModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder widgetModule(WidgetModule widgetModule) {
      this.widgetModule = d_2.b(widgetModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = d_2.b(appComponent);
      return this;
    }

    public WidgetComponent build() {
      d_2.a(widgetModule, WidgetModule.class);
      d_2.a(appComponent, AppComponent.class);
      return new WidgetComponentImpl(widgetModule, appComponent);
    }
  }

  // This component builds its widget-scoped graph on top of an AppComponent. App-level values are
  // reached only through appComponent, never re-created here.
  public static final class WidgetComponentImpl implements WidgetComponent {
    private final AppComponent appComponent;

    private final WidgetComponentImpl widgetComponentImpl = this;

    private Provider<FooterViewModel> footerViewModelProvider;

    private Provider<ApplicationStateRepository> getApplicationStateBagRepositoryProvider;

    private Provider<DiagnosticsRequestHandler> getDiagnosticRequestHandlerProvider;

    private Provider<EventRequestHandler> getEventRequestHandlerProvider;

    private Provider<Logger> getLoggerProvider;

    private Provider<NavigationManager> navigationManagerProvider;

    private Provider<Activity> provideActivityProvider;

    private Provider<String> provideExecuteIdProvider;

    private Provider<PlacementStateBag> provideExecuteStateBagProvider;

    private Provider<FooterViewData> provideFooterViewDataProvider;

    private Provider<PlacementViewCallBack> providePlacementViewCallbackProvider;

    private Provider<Rokt.RoktEventCallback> provideRoktEventCallbackProvider;

    private Provider<String> provideSessionIdProvider;

    private Provider<PlacementViewData> provideWidgetDataProvider;

    private Provider<RoktWidgetViewModel> roktWidgetViewModelProvider;

    private Provider<ViewErrorHandler> viewErrorHandlerProvider;

    private Provider<WidgetAnimator> widgetAnimatorProvider;

    private Provider<WidgetEventHandler> widgetEventHandlerProvider;

    private WidgetComponentImpl(WidgetModule widgetModuleParam, AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
      initialize(widgetModuleParam, appComponentParam);
    }

    /**
     * As in DaggerAppComponent, order matters: each field must be set before a later line passes
     * it on. For example, provideExecuteStateBagProvider feeds provideWidgetDataProvider, which
     * feeds both footer view data and session id.
     */
    private void initialize(final WidgetModule widgetModuleParam,
        final AppComponent appComponentParam) {
      // The Get*Provider wrappers do not call appComponent here. They call it on each get(), so
      // the app component is only queried once a consumer asks.
      this.getApplicationStateBagRepositoryProvider = new GetApplicationStateBagRepositoryProvider(appComponentParam);
      this.provideExecuteStateBagProvider = q00.b_2.b(WidgetModule_ProvideExecuteStateBagFactory.create(widgetModuleParam, getApplicationStateBagRepositoryProvider));
      this.provideWidgetDataProvider = q00.b_2.b(WidgetModule_ProvideWidgetDataFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
      this.provideFooterViewDataProvider = q00.b_2.b(WidgetModule_ProvideFooterViewDataFactory.create(widgetModuleParam, provideWidgetDataProvider));
      this.provideActivityProvider = q00.b_2.b(WidgetModule_ProvideActivityFactory.create(widgetModuleParam));
      this.getLoggerProvider = new GetLoggerProvider(appComponentParam);
      this.provideExecuteIdProvider = q00.b_2.b(WidgetModule_ProvideExecuteIdFactory.create(widgetModuleParam));
      this.navigationManagerProvider = q00.b_2.b(NavigationManager_Factory.create(provideActivityProvider, getLoggerProvider, provideExecuteIdProvider));
      this.getDiagnosticRequestHandlerProvider = new GetDiagnosticRequestHandlerProvider(appComponentParam);
      this.provideSessionIdProvider = q00.b_2.b(WidgetModule_ProvideSessionIdFactory.create(widgetModuleParam, provideWidgetDataProvider));
      // These three factories are not passed through q00.b_2.b. roktWidgetViewModelProvider takes
      // them as created, alongside its other dependencies.
      this.viewErrorHandlerProvider = ViewErrorHandler_Factory.create(getDiagnosticRequestHandlerProvider, provideSessionIdProvider);
      this.footerViewModelProvider = FooterViewModel_Factory.create(provideFooterViewDataProvider, navigationManagerProvider, viewErrorHandlerProvider);
      this.getEventRequestHandlerProvider = new GetEventRequestHandlerProvider(appComponentParam);
      this.widgetEventHandlerProvider = WidgetEventHandler_Factory.create(provideSessionIdProvider, getEventRequestHandlerProvider);
      this.providePlacementViewCallbackProvider = q00.b_2.b(WidgetModule_ProvidePlacementViewCallbackFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
      this.provideRoktEventCallbackProvider = q00.b_2.b(WidgetModule_ProvideRoktEventCallbackFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
      this.roktWidgetViewModelProvider = q00.b_2.b(RoktWidgetViewModel_Factory.create(provideWidgetDataProvider, getApplicationStateBagRepositoryProvider, footerViewModelProvider, viewErrorHandlerProvider, widgetEventHandlerProvider, getDiagnosticRequestHandlerProvider, providePlacementViewCallbackProvider, navigationManagerProvider, provideRoktEventCallbackProvider));
      this.widgetAnimatorProvider = q00.b_2.b(WidgetAnimator_Factory.create());
    }

    @Override
    public RoktAPI roktApi() {
      // All the AppComponent getters are re-exposed here, each result going through d_2.d. None of
      // them are cached in this class.
      return d_2.d(appComponent.roktApi());
    }

    @Override
    public Context context() {
      return d_2.d(appComponent.context());
    }

    @Override
    public ApplicationStateRepository getApplicationStateBagRepository() {
      return d_2.d(appComponent.getApplicationStateBagRepository());
    }

    @Override
    public DiagnosticsRequestHandler getDiagnosticRequestHandler() {
      return d_2.d(appComponent.getDiagnosticRequestHandler());
    }

    @Override
    public EventRequestHandler getEventRequestHandler() {
      return d_2.d(appComponent.getEventRequestHandler());
    }

    @Override
    public Logger getLogger() {
      return d_2.d(appComponent.getLogger());
    }

    @Override
    public PreferenceUtil getPreferenceUtil() {
      return d_2.d(appComponent.getPreferenceUtil());
    }

    @Override
    public RoktAppConfig getRoktAppConfig() {
      return d_2.d(appComponent.getRoktAppConfig());
    }

    @Override
    public SchedulerProvider getSchedulerProvider() {
      return d_2.d(appComponent.getSchedulerProvider());
    }

    /**
     * The three inject overloads set the same two members, both taken from
     * roktWidgetViewModelProvider and widgetAnimatorProvider.
     */
    @Override
    public void inject(Widget widget) {
      injectWidget(widget);
    }

    @Override
    public void inject(BottomSheetActivity bottomSheetActivity) {
      injectBottomSheetActivity(bottomSheetActivity);
    }

    @Override
    public void inject(OverlayActivity overlayActivity) {
      injectOverlayActivity(overlayActivity);
    }

    private Widget injectWidget(Widget instance) {
      Widget_MembersInjector.injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
      Widget_MembersInjector.injectWidgetAnimator(instance, widgetAnimatorProvider.get());
      return instance;
    }

    /**
     * OverlayActivity_MembersInjector accepts a BottomSheetActivity. That compiles only if
     * BottomSheetActivity is an OverlayActivity, so changing that type relationship breaks this
     * method.
     */
    private BottomSheetActivity injectBottomSheetActivity(BottomSheetActivity instance) {
      OverlayActivity_MembersInjector.injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
      OverlayActivity_MembersInjector.injectWidgetAnimator(instance, widgetAnimatorProvider.get());
      return instance;
    }

    private OverlayActivity injectOverlayActivity(OverlayActivity instance) {
      OverlayActivity_MembersInjector.injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
      OverlayActivity_MembersInjector.injectWidgetAnimator(instance, widgetAnimatorProvider.get());
      return instance;
    }

    /**
     * These four nested classes adapt an AppComponent getter into a Provider. Each get() calls the
     * getter again, so the wrapper holds no value of its own.
     */
    public static final class GetApplicationStateBagRepositoryProvider implements Provider<ApplicationStateRepository> {
      private final AppComponent appComponent;

      public GetApplicationStateBagRepositoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public ApplicationStateRepository get() {
        return d_2.d(appComponent.getApplicationStateBagRepository());
      }
    }

    public static final class GetLoggerProvider implements Provider<Logger> {
      private final AppComponent appComponent;

      public GetLoggerProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public Logger get() {
        return d_2.d(appComponent.getLogger());
      }
    }

    public static final class GetDiagnosticRequestHandlerProvider implements Provider<DiagnosticsRequestHandler> {
      private final AppComponent appComponent;

      public GetDiagnosticRequestHandlerProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public DiagnosticsRequestHandler get() {
        return d_2.d(appComponent.getDiagnosticRequestHandler());
      }
    }

    public static final class GetEventRequestHandlerProvider implements Provider<EventRequestHandler> {
      private final AppComponent appComponent;

      public GetEventRequestHandlerProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public EventRequestHandler get() {
        return d_2.d(appComponent.getEventRequestHandler());
      }
    }
  }
}
