package com.cyletec.internal;

@Deprecated(forRemoval = true)
public final class AgentSessionFactory {
    private final ServiceContainer agentComponent;
    private final FeedApi agentUrl;
    private final AppComponent2 component;
    private final TagStore config;

    /**
     * The FeedApi client is created once here and shared by every session this factory makes.
     */
    public AgentSessionFactory(final ServiceContainer agentComponent, final AppComponent2 component) {
        this.agentComponent = agentComponent;
        this.component = component;
        this.config = agentComponent.getLegacyRepo();
        this.agentUrl = agentComponent.createAuthService(FeedApi.class, "http://agent_url_base");
    }

    /**
     * Builds a new session on each call. The feed cache and its transaction runner are read from
     * the app component now, not cached at construction.
     */
    public AgentSession createAgentSession() {
        return new FeedRepository(this.agentUrl, this.agentComponent.getAppComponent().getLocalCacheDao(),
                this.agentComponent.getAppComponent().getScheduler(),
                this.component.getStorage(), this.config, this.agentComponent.getBookmarkService());
    }
}
