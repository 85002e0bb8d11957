/*
 * Process-wide registry of the app's loaders, managers and session objects, built once and fetched
 * through getInstance. Construction clears one ListenerHub and passes it to ten of the twelve
 * helpers it creates, so they share the same event hub; AdvertisingManager and CompetitionFilter
 * get none. Status, Session and User start as fresh defaults, while ApplicationInfo stays null
 * until set. RestManager swaps in the server's user, session and application info when the start
 * request answers, and reads them back from here.
 */
package com.torravio.f24.euro.net;

import com.torravio.f24.euro.data.FavoritesManager;
import com.torravio.f24.euro.data.CompetitionFilter;
import com.torravio.f24.euro.data.MatchEventManager;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.data.PredictionStore;
import com.torravio.f24.euro.data.RangeCache;
import com.torravio.f24.euro.data.model.ApplicationInfo;
import com.torravio.f24.euro.data.model.Session;
import com.torravio.f24.euro.data.model.Status;
import com.torravio.f24.euro.data.model.User;
import com.torravio.f24.euro.net.loaders.LeagueLoader;
import com.torravio.f24.euro.net.loaders.MatchLoader;
import com.torravio.f24.euro.net.loaders.TeamRepository;


public class AppContext {
    /**
     * Stays null until the first getInstance call, which builds it under the class lock so two
     * threads cannot create two contexts.
     */
    private static AppContext instance = null;
    /**
     * volatile so a replacement written by one thread is visible to readers on any other thread
     * without locking.
     */
    protected volatile User user;
    protected volatile Session session;
    protected volatile ApplicationInfo applicationInfo;
    protected Status status;
    protected volatile MatchLoader requestDispatcher;
    protected volatile LeagueLoader leagueLoader;
    protected volatile TeamRepository teamRepository;
    protected volatile RangeCache rangeCache;
    protected volatile FavoritesManager favoritesManager;
    protected volatile com.torravio.f24.euro.net.loaders.CompetitionLoader cacheManager;
    protected volatile com.torravio.f24.euro.net.loaders.CountryLoader countryLoader;
    protected volatile MatchEventManager matchEventManager;
    protected volatile PredictionStore predictionStore;
    protected volatile NotificationsManager startManager;
    protected volatile com.torravio.f24.euro.data.AdvertisingManager campaignStore;
    protected volatile CompetitionFilter configStore;

    /**
     * Created with the context and never replaced. The loaders get it in the constructor, and
     * RestManager dispatches push-register status messages through getApiClient.
     */
    protected final com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub apiClient = new com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub();
    /**
     * Taken from UiHelper's own singleton while this context is being built.
     */
    protected final com.torravio.f24.euro.TorravioLibs.ui.UiHelper uiHelper = com.torravio.f24.euro.TorravioLibs.ui.UiHelper.getInstance();

    private AppContext() {
        // Emptied before any loader receives the hub.
        apiClient.clear();
        // Defaults so getStatus, getSession and getUser return objects, not null, before the start
        // request answers.
        status = new Status();
        session = new Session();
        user = new User();
        // From here to NotificationsManager each helper is built with the same hub.
        requestDispatcher = new MatchLoader(apiClient);
        countryLoader = new com.torravio.f24.euro.net.loaders.CountryLoader(apiClient);
        leagueLoader = new LeagueLoader(apiClient);
        teamRepository = new TeamRepository(apiClient);
        rangeCache = new RangeCache(apiClient);
        favoritesManager = new FavoritesManager(apiClient);
        cacheManager = new com.torravio.f24.euro.net.loaders.CompetitionLoader(apiClient);
        matchEventManager = new MatchEventManager(apiClient);
        predictionStore = new PredictionStore(apiClient);
        startManager = new NotificationsManager(apiClient);
        campaignStore = new com.torravio.f24.euro.data.AdvertisingManager();
        configStore = new CompetitionFilter();
    }

    /**
     * The first caller pays for building every loader. Every call takes the class lock, even after
     * the instance exists.
     */
    public static synchronized AppContext getInstance() {
        if(instance == null)
            instance = new AppContext();
        return instance;
    }

    public com.torravio.f24.euro.TorravioLibs.ui.UiHelper getUiHelper() { return uiHelper; }

    // User
    public void setUser(User user){ this.user = user; }
    /**
     * RestManager replaces the user with the one from the start answer. A null passed in is stored
     * as is.
     */
    public User getUser() { return this.user; }
    
 // Session
    public void setSession(Session s){ this.session = s; }
    /**
     * Set from the start answer. RestManager then reads its token for the session header.
     */
    public Session getSession() { return this.session; }

    // Status
    public Status getStatus() {   return this.status; }
    public void setStatus(Status status){ this.status = status; }
    
    // ApplicationInfo
    public void setApplicationInfo(ApplicationInfo info) {this.applicationInfo = info;}
    /**
     * Null until RestManager stores the start answer. RestManager then reads the field directly to
     * pick between HTTPS and HTTP.
     */
    public ApplicationInfo getApplicationInfo() { return this.applicationInfo;}
    
    // API Client
    public com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub getApiClient() { return apiClient; }
    /**
     * Exposed under this name although its type is MatchLoader.
     */
    public MatchLoader getRequestDispatcher() { return requestDispatcher; }
    public TeamRepository getTeamRepository() { return teamRepository; }
    public LeagueLoader getLeagueLoader() { return leagueLoader; }
    public com.torravio.f24.euro.net.loaders.CompetitionLoader getCacheManager() {return cacheManager;}
    public com.torravio.f24.euro.net.loaders.CountryLoader getCountryLoader() { return countryLoader; }
    public RangeCache getRangeCache() { return rangeCache; }
    public MatchEventManager getMatchEventManager() { return matchEventManager; }
    public PredictionStore getPredictionStore() { return predictionStore; }
    public FavoritesManager getFavoritesManager() { return favoritesManager; }
    // Start Manager
    public NotificationsManager getStartManager() { return startManager; }
    // Campaign Manager
    public com.torravio.f24.euro.data.AdvertisingManager getCampaignStore(){ return campaignStore; }
    // Config Manager
    public CompetitionFilter getConfigStore() { return this.configStore; }
}
