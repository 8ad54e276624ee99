/*
 * Sends each forum action as an HTTP request to the module's URL plus "/action" and parses the
 * JSON body. One session cookie and one sessionId are kept for the whole manager, not one per
 * module. loadConfig and signIn write what the server answers into the cached ForumSession that
 * getSession hands out, while getStatistics returns a ForumResult. Credentials are held only in
 * memory: setCredentials must come before signIn, and signOut clears them before it contacts the
 * server. Every call blocks on the network, so it belongs off the Android main thread.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.remote.forum.ForumResult;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum servers of the modules the settings name: JSON over HTTP, with the session
 * cookie that the server sets sent back on each request.
 */
public final class ForumManager
{

    /**
     * Set by a successful signIn from the answer's sessionId; one value serves all modules.
     */
    public String sessionId;
    /**
     * The name=value part of the most recent Set-Cookie answer, sent back as the Cookie header on
     * every later request to any module.
     */
    public String sessionCookie;

    private final MetadataManager.Metadata metadata;
    /**
     * Cached per module id for the manager's life; only getSession touches it, under the instance
     * lock.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<>();
    private String userName;
    private String password;

    public ForumManager(MetadataManager.Metadata metadata)
    {
        this.metadata = metadata;
    }

    /**
     * Creates the session on first use, so every call with the same id gets the same object, and
     * changes made through one caller are seen by all.
     */
    public synchronized ForumSession getSession(long moduleId)
    {
        ForumSession session = sessions.get(moduleId);
        if (session == null)
        {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    /** Sets the session's config from the server; a failure answer leaves it as it was. */
    public void loadConfig(long moduleId) throws IOException, JSONException
    {
        // A null form makes this a GET.
        JSONObject answer = request(moduleId, "config", null);
        if (answer.optBoolean("success"))
        {
            JSONObject json = answer.getJSONObject("config");
            ForumSession.Config config = new ForumSession.Config();
            // optString with a null fallback leaves a flag null when its key is missing; a numeric
            // 1 in the JSON also comes back as "1".
            config.signUpEnabled = json.optString("signUpEnabled", null);
            config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
            config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
            config.peopleDisabled = json.optString("peopleDisabled", null);
            config.messageEnabled = json.optString("messageEnabled", null);
            config.conversationEnabled = json.optString("conversationEnabled", null);
            // Assigned only after getJSONObject succeeded, so a success answer without a config
            // object throws JSONException and the old config stays.
            getSession(moduleId).config = config;
        }
    }

    public boolean hasCredentials()
    {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    /** Signs in with the credentials held; without any, or when the server refuses them, no user is set. */
    public void signIn(long moduleId) throws IOException, JSONException
    {
        // Without both a name and a password, no request is made and the session keeps its current
        // user.
        if (!hasCredentials())
        {
            return;
        }
        // Posted as a url-encoded form; encode turns "a b&c" into "a+b%26c", so such characters
        // cannot break the form into extra fields.
        JSONObject answer = request(moduleId, "signin",
            "userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        if (answer.optBoolean("success"))
        {
            JSONObject json = answer.getJSONObject("user");
            ForumSession.User user = new ForumSession.User();
            user.userId = json.getLong("userId");
            user.userName = json.getString("userName");
            user.avatarUrl = json.optString("avatarUrl", null);
            // Read before the user is stored, so an answer without a sessionId throws and leaves
            // the session with no user.
            sessionId = answer.getString("sessionId");
            getSession(moduleId).user = user;
        }
    }

    /** Forgets the credentials held and signs out on the server; true when the server agreed. */
    public boolean signOut(long moduleId)
    {
        // Cleared first, so even a failed request leaves no credentials for a later signIn.
        setCredentials(null, null);
        try
        {
            // An empty form, not null, makes this a POST with an empty body.
            return request(moduleId, "signout", "").optBoolean("success");
        }
        catch (IOException | JSONException exception)
        {
            // Network and parse failures are logged and reported as false instead of being thrown.
            ExceptionLogger.log(exception);
            return false;
        }
    }

    public ForumResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException
    {
        JSONObject answer = request(moduleId, "statistics", null);
        ForumResult<ForumStatistics> result = new ForumResult<>();
        // success and message are copied whatever the statistics part holds; e.g.
        // {"success":false,"message":"closed"} gives success false, message "closed" and data
        // null.
        result.success = answer.optBoolean("success");
        result.message = answer.optString("message", null);
        // data is filled whenever the answer carries a statistics object, even when success is
        // false.
        JSONObject json = answer.optJSONObject("statistics");
        if (json != null)
        {
            result.data = new ForumStatistics();
            result.data.totalThreads = count(json, "totalThreads");
            result.data.totalPosts = count(json, "totalPosts");
            result.data.totalMembers = count(json, "totalMembers");
            result.data.activeMembers = count(json, "activeMembers");
            result.data.totalOnline = count(json, "totalOnline");
            result.data.guestOnline = count(json, "guestOnline");
        }
        return result;
    }

    private static Long count(JSONObject json, String name) throws JSONException
    {
        // isNull is true for a missing key or a JSON null, which gives null; otherwise getLong
        // takes a number or a numeric string, so 12 and "12" both give 12L, and anything else
        // throws JSONException.
        return json.isNull(name) ? null : json.getLong(name);
    }

    /** GETs {url}/action, or POSTs the form when there is one, and gives the answer's JSON. */
    private JSONObject request(long moduleId, String action, String form) throws IOException, JSONException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(metadata.forumUrls.get(moduleId) + "/" + action).openConnection();
        try
        {
            if (sessionCookie != null)
            {
                connection.setRequestProperty("Cookie", sessionCookie);
            }
            if (form != null)
            {
                // setDoOutput must come before getOutputStream, and it turns the default GET into
                // a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and closed before getResponseCode, which waits for the
                // answer.
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // getInputStream throws for codes of 400 and up, so the code is read first to choose
            // the stream below.
            int code = connection.getResponseCode();
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null)
            {
                // Keeps only the part before the first ';', e.g. "sid=abc; Path=/; HttpOnly"
                // becomes "sid=abc".
                sessionCookie = cookie.split(";", 2)[0];
            }
            // For codes of 400 and up the error stream is read, so an error answer with a JSON
            // body is parsed like any other, and the caller reads success from it.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream())
            {
                // The \\A delimiter makes the whole stream one token, so next() returns the full
                // body.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        }
        finally
        {
            // Runs after the return value is built, and also when writing, reading or parsing
            // throws.
            connection.disconnect();
        }
    }
}
