package co.lorbemex.android

import android.content.Context
import androidx.fragment.app.Fragment
import co.lorbemex.android.commons.libs.uson.Serializer
import co.lorbemex.android.commons.libs.uson.Uson
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.configuration.Configuration
import co.lorbemex.android.ui.style.UjetStyle
import java.lang.ref.WeakReference
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

// One god class
object ServiceProvider {

    /**
     * A new UjetStyle lookup runs on every call, using the Configuration entry point from
     * EntryPointFactory.
     */
    @JvmStatic
    fun provideStyle(context: Context): UjetStyle = UjetStyle.getInstance(
        context,
        EntryPointFactory.provideEntryPoint(Configuration::class.java)
    )

    @JvmStatic
    fun provideSerializer(): Serializer = Uson.getInstance()

    /**
     * The first AppExecutors built is kept in a static field and reused for as long as that field
     * stays set.
     */
    @JvmStatic
    fun provideAppExecutors(): AppExecutors =
        AppExecutors.instance ?: AppExecutors().also { AppExecutors.instance = it }

    /**
     * A new LoadTextAction is built on every call; only the dependencies whose providers cache are
     * shared.
     */
    @JvmStatic
    fun provideUserRepository(context: Context): LoadTextAction =
        LoadTextAction(provideNetworkStore(context))

    /**
     * The language text look-up; the screens name it the choose-language use case.
     */
    @JvmStatic
    fun provideChooseLanguage(context: Context): LoadTextAction = provideUserRepository(context)

    @JvmStatic
    fun provideGetSelectedMenuId(context: Context): LookupUseCase = provideAuthRepository(context)

    @JvmStatic
    fun provideAuthRepository(context: Context): LookupUseCase =
        LookupUseCase(
            provideRemoteDataSource(context)
        )

    @JvmStatic
    fun provideMessageUseCase(context: Context): ChatInitUseCase =
        ChatInitUseCase(provideUserSession(context), provideNetworkStore(context))

    /**
     * The audible (waiting, connecting, recording) messages come with the translated strings.
     */
    @JvmStatic
    fun provideGetAudibleMessages(context: Context): ChatInitUseCase = provideMessageUseCase(context)

    @JvmStatic
    fun provideVersionRepository(context: Context): RequestUseCase =
        RequestUseCase(provideRemoteDataSource(context))

    /**
     * All three objects are held only through WeakReference, so once no caller keeps them they can
     * be collected and the next call builds fresh ones. Callers that need one shared instance must
     * keep the returned object.
     */
    @JvmStatic
    fun provideChatRepository(context: Context): SessionPair2 {
        val serializer = provideSerializer()
        val storage = InAppIvrCallStorage.instance?.get()
            ?: InAppIvrCallStorage(context, serializer).also {
                InAppIvrCallStorage.instance = WeakReference(it)
            }
        val apiClient = provideApiClient(context)
        val repository = InAppIvrCallRepository.instance?.get()
            ?: InAppIvrCallRepository(apiClient).also {
                InAppIvrCallRepository.instance = WeakReference(it)
            }
        // A still-reachable SessionPair2 is returned with the storage and repository it was first
        // built with, and the ones resolved above go unused.
        return SessionPair2.instance?.get()
            ?: SessionPair2(storage, repository).also {
                SessionPair2.instance = WeakReference(it)
            }
    }

    @JvmStatic
    fun provideTicketUseCase(context: Context): StateChangeHandler =
        StateChangeHandler(
            provideEndUserStore(context)
        )

    @JvmStatic
    fun provideChatCache(context: Context): DeviceDataSource {
        val serializer = provideSerializer()
        return DeviceStorage.instance?.get()
            ?: DeviceStorage(context, serializer).also {
                DeviceStorage.instance = WeakReference(it)
            }
    }

    @JvmStatic
    fun provideCallbackHandler(context: Context): EndUserLoader =
        EndUserLoader(provideSyncCache(context))

    /**
     * EndUserStorage is held through a strong static field, unlike the weakly held stores, so once
     * built it stays for as long as that field is set.
     */
    @JvmStatic
    fun provideSyncCache(context: Context): EndUserDataSource {
        val serializer = provideSerializer()
        return EndUserStorage.instance
            ?: EndUserStorage(context, serializer).also { EndUserStorage.instance = it }
    }

    @JvmStatic
    fun provideUserSession(context: Context): ScreenMarker {
        val serializer = provideSerializer()
        val store = AudibleMessageStore.instanceRef?.get()
            ?: AudibleMessageStore(context, serializer).also {
                AudibleMessageStore.instanceRef = WeakReference(it)
            }
        val apiClient = provideApiClient(context)
        val client = AudibleMessageClient.instanceRef?.get()
            ?: AudibleMessageClient(apiClient).also {
                AudibleMessageClient.instanceRef = WeakReference(it)
            }
        return ChatSession.currentInstance?.get()
            ?: ChatSession(store, client).also {
                ChatSession.currentInstance = WeakReference(it)
            }
    }

    @JvmStatic
    fun provideEndUserStore(context: Context): ListenerMarker {
        val storage = CompanyStorage.getInstance(
            context,
            provideSerializer()
        )
        val apiClient = provideApiClient(context)
        val fetcher = CompanyFetcher.instanceRef?.get()
            ?: CompanyFetcher(apiClient).also {
                CompanyFetcher.instanceRef = WeakReference(it)
            }
        return LazyLoader.instanceRef?.get()
            ?: LazyLoader(storage, fetcher).also {
                LazyLoader.instanceRef = WeakReference(it)
            }
    }

    /**
     * The locale is read when this is called, so a locale change reaches only the managers built
     * afterwards.
     */
    @JvmStatic
    fun provideNetworkStore(context: Context): LanguageManager =
        LanguageManager(
            LocaleUtils.getCurrentLocale(context),
            provideConfiguration(),
            provideEndUserStore(context),
            provideSyncCache(context),
            provideChatCache(context),
            provideLocalRepository(context)
        )

    @JvmStatic
    fun provideFragmentRepository(context: Context, fragment: Fragment): BiometricVerifier =
        BiometricVerifier(
            context,
            provideLocalRepository(context),
            provideApiClient(context),
            fragment
        )

    @JvmStatic
    fun provideAnalyticsRepository(context: Context): MenuRequest =
        MenuRequest(
            provideRemoteDataSource(context),
            provideNetworkStore(context)
        )

    @JvmStatic
    fun provideFeedbackRepository(context: Context): MenuUseCase2 =
        MenuUseCase2(
            provideRemoteDataSource(context),
            provideNetworkStore(context)
        )

    @JvmStatic
    fun provideSettingsRepository(context: Context): MenuUseCase3 =
        MenuUseCase3(
            provideRemoteDataSource(context),
            provideNetworkStore(context)
        )

    /**
     * There are three weakly cached layers, and MenuRepository2 wraps the cache and the repository
     * that were current when it was created.
     */
    @JvmStatic
    fun provideRemoteDataSource(context: Context): Marker3 {
        val serializer = provideSerializer()
        val cache = MenuCache.instanceRef?.get()
            ?: MenuCache(context, serializer).also {
                MenuCache.instanceRef = WeakReference(it)
            }
        val apiClient = provideApiClient(context)
        val repository = MenuRepository.instanceRef?.get()
            ?: MenuRepository(apiClient).also {
                MenuRepository.instanceRef = WeakReference(it)
            }
        return MenuRepository2.instanceRef?.get()
            ?: MenuRepository2(cache, repository).also {
                MenuRepository2.instanceRef = WeakReference(it)
            }
    }

    @JvmStatic
    fun provideLocalRepository(context: Context): LocalRepository =
        LocalRepository.getInstance(context, provideConfiguration())

    @JvmStatic
    fun provideRequestHandler(context: Context): SurveySubmitter {
        val apiClient = provideApiClient(context)
        val gateway = ApiGateway.instance
            ?: ApiGateway(apiClient).also { ApiGateway.instance = it }
        return SurveySubmitter(gateway)
    }


    /**
     * Every dependency is resolved before the cached session is checked. When
     * ChatSession2.instance is already set, they are discarded and the first session is returned
     * unchanged.
     */
    @JvmStatic
    fun provideConversationManager(context: Context): ChatSession2 {
        val ujetContext = provideUjetContext(context)
        val useCaseHandler = provideUseCaseHandler()
        val apiClient = provideApiClient(context)
        val storeProvider = StoreProvider.instance
            ?: StoreProvider(apiClient).also { StoreProvider.instance = it }
        // A fresh DeflectEventHandler is built on each call, while StoreProvider is shared.
        val deflectEventHandler = DeflectEventHandler(storeProvider)
        val authRepository = provideAuthRepository(context)
        val userRepository = provideUserRepository(context)
        val ticketUseCase = provideTicketUseCase(context)
        return ChatSession2.instance
            ?: ChatSession2(
                ujetContext,
                useCaseHandler,
                deflectEventHandler,
                authRepository,
                userRepository,
                ticketUseCase
            ).also { ChatSession2.instance = it }
    }

    /**
     * The Context from the first call is kept, and later calls ignore their argument while the
     * field is set.
     */
    @JvmStatic
    fun provideUjetContext(context: Context): ContextStore =
        ContextStore.instance ?: ContextStore(context).also { ContextStore.instance = it }

    /**
     * The pool has 4 core threads and at most 8, and extra threads stop after 30 s idle. Extra
     * threads start only once the 4-slot queue is full. With 8 tasks running and 4 queued, a 13th
     * is refused by the pool's default rejection policy.
     */
    @JvmStatic
    fun provideUseCaseHandler(): TaskExecutor =
        TaskExecutor.instance ?: TaskExecutor(
            MainThreadExecutor2(
                ThreadPoolExecutor(4, 8, 30L, TimeUnit.SECONDS, ArrayBlockingQueue<Runnable>(4))
            ),
            MainThreadExecutor()
        ).also { TaskExecutor.instance = it }

    /**
     * This is read on every call and not cached here.
     */
    @JvmStatic
    fun provideConfiguration(): UjetConfig = UjetConfig.instance

    /**
     * An authenticator and an ErrorHandler are resolved on each call even when ApiDispatcher
     * already exists, in which case they are unused.
     */
    @JvmStatic
    fun provideApiClient(context: Context): UjetApi {
        val configuration = provideConfiguration()
        val appExecutors = provideAppExecutors()
        val serializer = provideSerializer()
        val ujetContext = provideUjetContext(context)
        val authenticator = provideAuthenticator(context)
        val errorHandler = provideErrorHandler(context)
        val apiRunner = ApiDispatcher.instance
            ?: ApiDispatcher(
                configuration,
                serializer,
                appExecutors,
                authenticator,
                errorHandler
            ).also { ApiDispatcher.instance = it }
        return UjetApi.instance
            ?: UjetApi(
                configuration,
                appExecutors,
                serializer,
                ujetContext,
                apiRunner
            ).also { UjetApi.instance = it }
    }

    /**
     * The API client under the name the services and screens use.
     */
    @JvmStatic
    fun provideApiManager(context: Context): UjetApi = provideApiClient(context)

    @JvmStatic
    fun provideAuthManager(context: Context): AuthManager = provideAuthenticator(context)

    @JvmStatic
    fun provideUploadRepository(context: Context): UploadRepository = provideMediaRepository(context)

    /**
     * AuthManager keeps the Context from the call that created it.
     */
    @JvmStatic
    fun provideAuthenticator(context: Context): AuthManager {
        val configuration = provideConfiguration()
        val appExecutors = provideAppExecutors()
        val serializer = provideSerializer()
        val useCaseHandler = provideUseCaseHandler()
        val saveEndUser = EndUserUpdateTask(provideSyncCache(context))
        val getPhoneNumber = GetPhoneNumberRequest(provideChatCache(context))
        return AuthManager.instance
            ?: AuthManager(
                configuration,
                context,
                appExecutors,
                serializer,
                useCaseHandler,
                saveEndUser,
                getPhoneNumber
            ).also { AuthManager.instance = it }
    }

    /**
     * The error callback and listener are read when this is called. The dispatcher keeps the
     * handler built with the ones present at its creation.
     */
    @JvmStatic
    fun provideErrorHandler(context: Context): ErrorHandler =
        ErrorHandler(
            UjetInternal.getUjetErrorCallback(),
            UjetInternal.getUjetErrorListener(),
            context,
            CompanyStorage.getInstance(
                context,
                provideSerializer()
            )
        )

    // helpers
    @JvmStatic
    fun provideAppState(): CommunicationSessionTracker =
        CommunicationSessionTracker.instance
            ?: synchronized(CommunicationSessionTracker.Companion) {
                // This second check runs under the lock, so two threads that both saw null on the
                // unlocked read still create only one tracker.
                CommunicationSessionTracker.instance
                    ?: CommunicationSessionTracker().also { CommunicationSessionTracker.instance = it }
            }

    /**
     * The repository is weakly held, so it is rebuilt after collection.
     */
    @JvmStatic
    fun provideMediaRepository(context: Context): UploadRepository =
        UploadRepository.instanceRef?.get()
            ?: UploadRepository(context).also {
                UploadRepository.instanceRef = WeakReference(it)
            }
}
