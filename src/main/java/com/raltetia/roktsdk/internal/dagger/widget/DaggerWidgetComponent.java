/*
 * Assembles the per-widget object graph on top of an AppComponent. build() requires both a
 * WidgetModule and an AppComponent. WidgetComponentImpl then wires widget-level providers from the
 * module, plus four small adapter providers that fetch app-level objects through the parent's
 * getters. Data flows from the application state repository to an execute state bag, from the bag
 * to widget data, and from widget data to footer data and the session id; all of these feed
 * RoktWidgetViewModel. Memoized providers give one view model and one animator per component,
 * shared by every Widget or overlay activity injected from it.
 */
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

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import dagger.internal.Preconditions;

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

  // Has no defaults, so both setters must be called; each setter rejects null with a
  // NullPointerException.
  public static final class Builder {
    private WidgetModule widgetModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder widgetModule(WidgetModule widgetModule) {
      this.widgetModule = Preconditions.checkNotNull(widgetModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public WidgetComponent build() {
      // Throws IllegalStateException when either dependency is missing. widgetModule is checked
      // first, so if both are missing the message names WidgetModule.
      Preconditions.checkBuilderRequirement(widgetModule, WidgetModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new WidgetComponentImpl(widgetModule, appComponent);
    }
  }

  public static final class WidgetComponentImpl implements WidgetComponent {
    /**
     * Held for the getters below, which forward to the parent rather than to the adapter
     * providers.
     */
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
     * As in the app component, each field must be assigned before the create() call that reads it.
     * For example, viewErrorHandlerProvider is set above footerViewModelProvider, which takes it.
     */
    private void initialize(final WidgetModule widgetModuleParam,
        final AppComponent appComponentParam) {
      // Not memoized here, so each get() calls the parent's getter. When the parent is a
      // DaggerAppComponent.AppComponentImpl, that getter is itself memoized, so the same
      // repository comes back each time.
      this.getApplicationStateBagRepositoryProvider = new GetApplicationStateBagRepositoryProvider(appComponentParam);
      // One bag per widget component. The widget data, the placement view callback and the event
      // callback are all derived from this same memoized bag.
      this.provideExecuteStateBagProvider = DoubleCheck.provider(WidgetModule_ProvideExecuteStateBagFactory.create(widgetModuleParam, getApplicationStateBagRepositoryProvider));
      // Widget data comes from the bag, and both the footer data and the session id are derived
      // from it in turn.
      this.provideWidgetDataProvider = DoubleCheck.provider(WidgetModule_ProvideWidgetDataFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
      this.provideFooterViewDataProvider = DoubleCheck.provider(WidgetModule_ProvideFooterViewDataFactory.create(widgetModuleParam, provideWidgetDataProvider));
      // The Activity comes only from the module, and NavigationManager is its sole consumer here.
      this.provideActivityProvider = DoubleCheck.provider(WidgetModule_ProvideActivityFactory.create(widgetModuleParam));
      this.getLoggerProvider = new GetLoggerProvider(appComponentParam);
      this.provideExecuteIdProvider = DoubleCheck.provider(WidgetModule_ProvideExecuteIdFactory.create(widgetModuleParam));
      // Needs the activity, logger and execute id, all of which are assigned just above.
      this.navigationManagerProvider = DoubleCheck.provider(NavigationManager_Factory.create(provideActivityProvider, getLoggerProvider, provideExecuteIdProvider));
      this.getDiagnosticRequestHandlerProvider = new GetDiagnosticRequestHandlerProvider(appComponentParam);
      // The session id is taken from widget data, not from any app-level provider. The view error
      // handler and the widget event handler both receive it.
      this.provideSessionIdProvider = DoubleCheck.provider(WidgetModule_ProvideSessionIdFactory.create(widgetModuleParam, provideWidgetDataProvider));
      // These three factories are not passed through DoubleCheck.provider. roktWidgetViewModelProvider takes
      // them as created, alongside its other dependencies.
      this.viewErrorHandlerProvider = ViewErrorHandler_Factory.create(getDiagnosticRequestHandlerProvider, provideSessionIdProvider);
      this.footerViewModelProvider = FooterViewModel_Factory.create(provideFooterViewDataProvider, navigationManagerProvider, viewErrorHandlerProvider);
      // Like the logger and diagnostics adapters, this one asks the parent again on each get().
      this.getEventRequestHandlerProvider = new GetEventRequestHandlerProvider(appComponentParam);
      this.widgetEventHandlerProvider = WidgetEventHandler_Factory.create(provideSessionIdProvider, getEventRequestHandlerProvider);
      // Both callbacks come from the execute state bag and are memoized, so the view model
      // receives one of each per component.
      this.providePlacementViewCallbackProvider = DoubleCheck.provider(WidgetModule_ProvidePlacementViewCallbackFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
      this.provideRoktEventCallbackProvider = DoubleCheck.provider(WidgetModule_ProvideRoktEventCallbackFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
      // Built after all nine of its inputs. Memoized, so the first injection creates the view
      // model and every later injection from this component receives that same object.
      this.roktWidgetViewModelProvider = DoubleCheck.provider(RoktWidgetViewModel_Factory.create(provideWidgetDataProvider, getApplicationStateBagRepositoryProvider, footerViewModelProvider, viewErrorHandlerProvider, widgetEventHandlerProvider, getDiagnosticRequestHandlerProvider, providePlacementViewCallbackProvider, navigationManagerProvider, provideRoktEventCallbackProvider));
      // Has no dependencies; there is one animator per component.
      this.widgetAnimatorProvider = DoubleCheck.provider(WidgetAnimator_Factory.create());
    }

    @Override
    public RoktAPI roktApi() {
      // All the AppComponent getters are re-exposed here, each result going through Preconditions.checkNotNullFromComponent. None of
      // them are cached in this class.
      return Preconditions.checkNotNullFromComponent(appComponent.roktApi());
    }

    @Override
    public Context context() {
      return Preconditions.checkNotNullFromComponent(appComponent.context());
    }

    @Override
    public ApplicationStateRepository getApplicationStateBagRepository() {
      return Preconditions.checkNotNullFromComponent(appComponent.getApplicationStateBagRepository());
    }

    @Override
    public DiagnosticsRequestHandler getDiagnosticRequestHandler() {
      return Preconditions.checkNotNullFromComponent(appComponent.getDiagnosticRequestHandler());
    }

    @Override
    public EventRequestHandler getEventRequestHandler() {
      return Preconditions.checkNotNullFromComponent(appComponent.getEventRequestHandler());
    }

    @Override
    public Logger getLogger() {
      return Preconditions.checkNotNullFromComponent(appComponent.getLogger());
    }

    @Override
    public PreferenceUtil getPreferenceUtil() {
      return Preconditions.checkNotNullFromComponent(appComponent.getPreferenceUtil());
    }

    /**
     * Like every getter here, this forwards on each call. If the parent returns null,
     * checkNotNullFromComponent throws a NullPointerException.
     */
    @Override
    public RoktAppConfig getRoktAppConfig() {
      return Preconditions.checkNotNullFromComponent(appComponent.getRoktAppConfig());
    }

    @Override
    public SchedulerProvider getSchedulerProvider() {
      return Preconditions.checkNotNullFromComponent(appComponent.getSchedulerProvider());
    }

    @Override
    public void inject(Widget widget) {
      injectWidget(widget);
    }

    /**
     * A BottomSheetActivity is filled through the OverlayActivity injector and receives the same
     * two fields that an OverlayActivity gets.
     */
    @Override
    public void inject(BottomSheetActivity bottomSheetActivity) {
      injectBottomSheetActivity(bottomSheetActivity);
    }

    @Override
    public void inject(OverlayActivity overlayActivity) {
      injectOverlayActivity(overlayActivity);
    }

    /**
     * Both providers are memoized, so a Widget and any overlay activity injected from the same
     * component hold the same view model and animator.
     */
    private Widget injectWidget(Widget instance) {
      Widget_MembersInjector.injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
      Widget_MembersInjector.injectWidgetAnimator(instance, widgetAnimatorProvider.get());
      return instance;
    }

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
     * Adapter that turns a parent getter into a Provider, so the factories above can take
     * app-level objects. It stores the parent and calls it on each get().
     */
    public static final class GetApplicationStateBagRepositoryProvider implements Provider<ApplicationStateRepository> {
      private final AppComponent appComponent;

      public GetApplicationStateBagRepositoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public ApplicationStateRepository get() {
        return Preconditions.checkNotNullFromComponent(appComponent.getApplicationStateBagRepository());
      }
    }

    /**
     * Adapter for the logger; NavigationManager is its only consumer here.
     */
    public static final class GetLoggerProvider implements Provider<Logger> {
      private final AppComponent appComponent;

      public GetLoggerProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public Logger get() {
        return Preconditions.checkNotNullFromComponent(appComponent.getLogger());
      }
    }

    /**
     * Adapter for the diagnostics handler, which is passed to both the view error handler and the
     * view model.
     */
    public static final class GetDiagnosticRequestHandlerProvider implements Provider<DiagnosticsRequestHandler> {
      private final AppComponent appComponent;

      public GetDiagnosticRequestHandlerProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public DiagnosticsRequestHandler get() {
        return Preconditions.checkNotNullFromComponent(appComponent.getDiagnosticRequestHandler());
      }
    }

    /**
     * The same adapter pattern for the event handler; widgetEventHandlerProvider is its only
     * consumer.
     */
    public static final class GetEventRequestHandlerProvider implements Provider<EventRequestHandler> {
      private final AppComponent appComponent;

      public GetEventRequestHandlerProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public EventRequestHandler get() {
        return Preconditions.checkNotNullFromComponent(appComponent.getEventRequestHandler());
      }
    }
  }
}
