/*
 * Stores SDK session and configuration state as key–value entries in one private SharedPreferences
 * file per company key, turning objects to and from JSON with a Uson instance. getInstance hands
 * out one instance through a weakly held static reference. The rate, chat and call preference
 * helpers it creates write into the same file with the same Uson. Call and chat are also kept in
 * memory after the first read or any set, so later reads see what their setters last stored. All
 * other objects are parsed afresh on each read, and clearSessionData wipes the smart action, call
 * and chat together.
 */
package co.lorbemex.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import co.lorbemex.android.Call2;
import co.lorbemex.android.CallPreferences;
import co.lorbemex.android.ChatPreferences;
import co.lorbemex.android.CompanySettings;
import co.lorbemex.android.DeviceRegistration;
import co.lorbemex.android.IncomingCallEvent;
import co.lorbemex.android.InitConfig;
import co.lorbemex.android.Logger3;
import co.lorbemex.android.PreferenceUtils;
import co.lorbemex.android.RateRepository;
import co.lorbemex.android.RequestType;
import co.lorbemex.android.SmartAction;
import co.lorbemex.android.StringBuilderFactory;
import co.lorbemex.android.UjetConfig;
import co.lorbemex.android.VideoMediaType;
import co.lorbemex.android.commons.libs.uson.Uson;
import co.lorbemex.android.data.model.Chat;
import co.lorbemex.android.internal.UjetInternal;

import java.lang.ref.WeakReference;

public class LocalRepository {

    private static final String PREFIX = "co.lorbemex.android";
    private static final String COMPANY = PREFIX + ".company";
    private static final String SUBDOMAIN = PREFIX + ".subdomain";
    private static final String DEVICE = PREFIX + ".device";
    private static final String CHAT = PREFIX + ".chat";
    private static final String LANGUAGE = PREFIX + ".language";

    private static final String CALL = PREFIX + ".call";
    private static final String VIDEO = PREFIX + ".video";
    private static final String EMAIL_SENT = PREFIX + ".email_sent";
    private static final String KVS = PREFIX + ".kvs";
    private static final String ONGOING_PSA = PREFIX + ".ongoing_psa";
    private static final String ONGOING_SMART_ACTION = PREFIX + ".ongoing_smart_action";
    private static final String PREFERRED_VOIP_PROVIDER = PREFIX + ".preferredVoipProvider";

    private static final String PENDING_PSA_RESULTS_SENT = PREFIX + ".pending_psa_results_sent";

    /**
     * Weak, so the repository can be collected once no caller holds it; the next getInstance then
     * builds a fresh one that re-reads call and chat from preferences.
     */
    private static WeakReference<LocalRepository> reference;

    /**
     * While an instance is still reachable, both arguments are ignored, so the file stays the one
     * named by the company key of the caller that built it.
     */
    public static LocalRepository getInstance(Context context, UjetConfig config) {
        LocalRepository instance = null;
        if (reference != null) {
            instance = reference.get();
        }

        if (instance == null) {
            instance = new LocalRepository(config, context);
            reference = new WeakReference<>(instance);
        }

        return instance;
    }

    private final SharedPreferences preferences;
    private final Uson uson;
    private final CallPreferences callRepository;
    private final ChatPreferences chatRepository;
    private final RateRepository rateRepository;

    /**
     * In-memory copies of the stored call and chat; a null value is read again from preferences on
     * every get.
     */
    private Chat cachedChat;
    private Call2 cachedCall;

    private LocalRepository(UjetConfig config, Context context) {
        // For example, company key "abc" gives the file "co.lorbemex.android.preferences.abc", so
        // each company's state is kept apart.
        this.preferences = context.getSharedPreferences(String.format("co.lorbemex.android.preferences.%s", config.getCompanyKey()),
                Context.MODE_PRIVATE);

        this.uson = new Uson();
        // The three helpers get this same preferences file and Uson, so their entries live beside
        // the keys declared above.
        this.rateRepository = new RateRepository(this.preferences, this.uson);
        this.chatRepository = new ChatPreferences(this.preferences, this.uson);
        this.callRepository = new CallPreferences(this.preferences, this.uson);
    }

    public void clearOngoingSmartAction() {
        this.preferences.edit().remove(ONGOING_SMART_ACTION).apply();
    }

    /**
     * The smart action is cleared through setOngoingSmartAction with a null type, which removes
     * its entry; setCall and setChat with null also empty the in-memory copies.
     */
    public void clearSessionData() {
        setOngoingSmartAction(0, null, false);
        setCall(null);
        setChat(null);
    }

    public Call2 getCall() {
        // Returns the cached call without touching preferences; only a null cache falls through to
        // parsing the stored JSON, and that result becomes the new cache.
        if (this.cachedCall != null) {
            return this.cachedCall;
        }

        String json = this.preferences.getString(CALL, null);
        this.cachedCall = this.uson.fromJson(json, Call2.class);

        return this.cachedCall;
    }

    public CallPreferences getCallRepository() {
        return this.callRepository;
    }

    public Chat getChat() {
        // Same read-through cache as getCall, applied to the chat entry.
        if (this.cachedChat != null) {
            return this.cachedChat;
        }

        String json = this.preferences.getString(CHAT, null);
        this.cachedChat = this.uson.fromJson(json, Chat.class);

        return this.cachedChat;
    }

    @SuppressWarnings("SameReturnValue")
    public ChatPreferences getChatRepository() {
        return this.chatRepository;
    }

    public CompanySettings getCompany() {
        String json = this.preferences.getString(COMPANY, null);
        return this.uson.fromJson(json, CompanySettings.class);
    }

    public DeviceRegistration getDevice() {
        String json = this.preferences.getString(DEVICE, null);
        DeviceRegistration info = this.uson.fromJson(json, DeviceRegistration.class);

        // token을 갱신해서 넣어준다.
        final String token = UjetInternal.getUjetRequestListener().onRequestPushToken();
        // With no stored registration, a new one is built from the fresh token; a stored one keeps
        // its saved token when the listener returns null. The merged result is not written back,
        // so setDevice is needed to persist it.
        if (info == null) {
            info = new DeviceRegistration(token);
        } else if (token != null) {
            info.setDeviceToken(token);
        }

        return info;
    }

    public String getKVS(IncomingCallEvent event) {
        // The key is "co.lorbemex.android.kvs." followed by event.value, so each event value has its
        // own entry; removeKVS and setKVS build the same key.
        final String key = StringBuilderFactory.newBuilder(KVS + ".").append(event.value).toString();
        return this.preferences.getString(key, null);
    }

    /**
     * Precedence is call, then chat, then video: if a call and a chat are both stored, only the
     * call is returned. All three types are used here as InitConfig.
     */
    public InitConfig getOngoingCommunication() {
        InitConfig communication = getCall();
        if (communication == null) {
            communication = getChat();
        }

        if (communication == null) {
            communication = getVideoCall();
        }
        return communication;
    }

    /**
     * The ongoing smart action is one JSON object shared by this reader and the next two; each
     * parses it again, and when parsing yields no action they return null, 0 and false
     * respectively.
     */
    public RequestType getOngoingSmartAction() {
        String json = this.preferences.getString(ONGOING_SMART_ACTION, null);
        final SmartAction action = this.uson.fromJson(json, SmartAction.class);
        return action != null ? action.getType() : null;
    }

    public int getOngoingSmartActionId() {
        String json = this.preferences.getString(ONGOING_SMART_ACTION, null);
        final SmartAction action = this.uson.fromJson(json, SmartAction.class);
        return action != null ? action.getSmartActionId() : 0;
    }

    public String getPreferredVoipProvider() {
        return this.preferences.getString(PREFERRED_VOIP_PROVIDER, null);
    }

    @SuppressWarnings("SameReturnValue")
    public RateRepository getRateRepository() {
        return this.rateRepository;
    }

    public String getSubdomain() {
        return this.preferences.getString(SUBDOMAIN, null);
    }

    /**
     * Get user preferred language.
     */
    public String getUserPreferredLanguage() {
        return this.preferences.getString(LANGUAGE, null);
    }

    public VideoMediaType getVideoCall() {
        String json = this.preferences.getString(VIDEO, null);
        return this.uson.fromJson(json, VideoMediaType.class);
    }

    /**
     * An absent flag reads as false, as do the other boolean flags in this class.
     */
    public boolean isEmailSent() {
        return this.preferences.getBoolean(EMAIL_SENT, false);
    }

    public boolean isOngoingPsa() {
        return this.preferences.getBoolean(ONGOING_PSA, false);
    }

    public boolean isOngoingSmartActionAgentRequest() {
        String json = this.preferences.getString(ONGOING_SMART_ACTION, null);
        final SmartAction action = this.uson.fromJson(json, SmartAction.class);
        return action != null && action.isAgentRequest();
    }

    public boolean isPendingPsaResultsSent() {
        return this.preferences.getBoolean(PENDING_PSA_RESULTS_SENT, false);
    }

    public void removeKVS(IncomingCallEvent event) {
        final String key = StringBuilderFactory.newBuilder(KVS + ".").append(event.value).toString();
        this.preferences.edit().remove(key).apply();
    }

    /**
     * The cache is set first, so a following getCall returns this exact object without parsing.
     */
    public void setCall(Call2 call) {
        this.cachedCall = call;

        if (call == null) {
            // The removal and its debug log happen only when an entry exists, so clearing an
            // already empty call writes nothing.
            if (this.preferences.contains(CALL)) {
                this.preferences.edit().remove(CALL).apply();
                Logger3.debug((Object) "Remove the cached call");
            }
        } else {
            String json = this.uson.toJson(call, Call2.class);
            PreferenceUtils.putString(this.preferences, CALL, json);
        }
    }

    /**
     * Mirrors setCall for the chat entry and the chat cache.
     */
    public void setChat(Chat chat) {
        this.cachedChat = chat;

        if (chat == null) {
            if (this.preferences.contains(CHAT)) {
                this.preferences.edit().remove(CHAT).apply();
                Logger3.debug((Object) "Remove the cached chat");
            }
        } else {
            String json = this.uson.toJson(chat, Chat.class);
            PreferenceUtils.putString(this.preferences, CHAT, json);
        }
    }

    public void setCompany(CompanySettings company) {
        String json = this.uson.toJson(company, CompanySettings.class);
        PreferenceUtils.putString(this.preferences, COMPANY, json);
    }

    public void setDevice(DeviceRegistration device) {
        String json = this.uson.toJson(device, DeviceRegistration.class);
        PreferenceUtils.putString(this.preferences, DEVICE, json);
    }

    public void setEmailSent(boolean result) {
        this.preferences.edit().putBoolean(EMAIL_SENT, result).apply();
    }

    public void setKVS(IncomingCallEvent event, String json) {
        final String key = StringBuilderFactory.newBuilder(KVS + ".").append(event.value).toString();

        // A null json removes the entry, which does the same as removeKVS for this event.
        if (json == null) {
            this.preferences.edit().remove(key).apply();
        } else {
            PreferenceUtils.putString(this.preferences, key, json);
        }
    }

    public void setOngoingPsa(boolean started) {
        this.preferences.edit().putBoolean(ONGOING_PSA, started).apply();
    }

    public void setOngoingSmartAction(int smartActionId, RequestType type, boolean isAgentRequest) {
        // The id and agent-request flag are stored only together with a type; with a null type,
        // both are dropped along with the whole entry.
        if (type != null) {
            final SmartAction ongoing = new SmartAction(smartActionId, type, isAgentRequest);
            final String json = this.uson.toJson(ongoing);
            PreferenceUtils.putString(this.preferences, ONGOING_SMART_ACTION, json);
        } else {
            clearOngoingSmartAction();
        }
    }

    public void setPendingPsaResultsSent(boolean result) {
        this.preferences.edit().putBoolean(PENDING_PSA_RESULTS_SENT, result).apply();
    }

    public void setPreferredVoipProvider(String preferredVoice) {
        PreferenceUtils.putString(this.preferences, PREFERRED_VOIP_PROVIDER, preferredVoice);
    }

    public void setSubdomain(String subdomain) {
        PreferenceUtils.putString(this.preferences, SUBDOMAIN, subdomain);
    }

    public void setUserPreferredLanguage(String language) {
        // Null clears the stored language rather than storing null, so getUserPreferredLanguage
        // returns its null default again.
        if (language == null) {
            this.preferences.edit().remove(LANGUAGE).apply();
        } else {
            PreferenceUtils.putString(this.preferences, LANGUAGE, language);
        }
    }

    public void setVideoCall(VideoMediaType video) {
        // Unlike setCall, video has no in-memory copy, and removal happens without first checking
        // for an existing entry.
        if (video == null) {
            this.preferences.edit().remove(VIDEO).apply();
        } else {
            final String json = this.uson.toJson(video, VideoMediaType.class);
            PreferenceUtils.putString(this.preferences, VIDEO, json);
        }
    }

}
