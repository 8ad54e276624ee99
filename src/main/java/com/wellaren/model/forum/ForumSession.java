/*
 * Holds a module's loaded config and signed-in user, both null until they are set, plus checks
 * that read them. Each flag check is true only when a config is loaded and its value is exactly
 * "1", so "true", "0" or a missing flag all read as false.
 */
package com.wellaren.model.forum;

/**
 * A forum module's state in the app: the config loaded from its server and the signed-in user.
 */
public final class ForumSession
{

    /**
     * Fixed at creation; ForumPreferences builds its keys from it.
     */
    public final long moduleId;
    public Config config;
    /**
     * null means a guest; a successful ForumManager.signIn sets it.
     */
    public User user;

    public ForumSession(long moduleId)
    {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn()
    {
        return user != null;
    }

    public boolean isGuestSearchEnabled()
    {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isPeopleDisabled()
    {
        return config != null && "1".equals(config.peopleDisabled);
    }

    public boolean isMessageEnabled()
    {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled()
    {
        return config != null && "1".equals(config.conversationEnabled);
    }

    /** The forum's flags, each "1" or "0" as the server sends them. */
    public static final class Config
    {
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String peopleDisabled;
        public String messageEnabled;
        public String conversationEnabled;
    }

    public static final class User
    {
        public long userId;
        public String userName;
        public String avatarUrl;
    }
}
