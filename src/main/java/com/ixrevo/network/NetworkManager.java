/*
 * Lazily created singleton holding one API wrapper per server area, all built on a shared thread
 * pool and base URL. The base URL comes from the stored user config and is replaced through
 * setBaseUrl.
 */
package com.ixrevo.network;

import com.ixrevo.configuration.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkManager {

    private BandApiWrapper mBandApiWrapper;
    private ConfigApiWrapper mConfigApiWrapper;
    private SessionApiWrapper mSessionApiWrapper;
    private LogApiWrapper mLogApiWrapper;
    private SecurityApiWrapper mSecurityApiWrapper;
    private ExecutorService mThreadExecutor;

    private UserApiWrapper mUserApiWrapper;

    private String mBasePath;

    private static NetworkManager instance = null;

    /**
     * The instance is created on first call. Later calls return the same one until setBaseUrl
     * rebuilds its wrappers.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
        mBasePath = Configuration.getInstance().getUserConfig().getStoredBaseUrl();
        initApiWrappers();
    }

    /**
     * Wrappers hold their base path from construction, so changing the URL rebuilds all of them.
     * References fetched earlier from the getters keep the old URL.
     */
    public void setBaseUrl(String url) {
        mBasePath = url;
        initApiWrappers();
    }

    /**
     * Each call makes a new fixed pool sized to the CPU count and builds every wrapper against the
     * current mBasePath.
     */
    public void initApiWrappers() {

        mThreadExecutor = Executors.newFixedThreadPool(
                Runtime.getRuntime().availableProcessors());

        mUserApiWrapper = new UserApiWrapper(mThreadExecutor, mBasePath);
        mConfigApiWrapper = new ConfigApiWrapper(mThreadExecutor, mBasePath, null);
        mSessionApiWrapper = new SessionApiWrapper(mThreadExecutor, mBasePath);
        mLogApiWrapper = new LogApiWrapper(mThreadExecutor, mBasePath);
        mSecurityApiWrapper = new SecurityApiWrapper(mThreadExecutor, mBasePath);
        mBandApiWrapper = new BandApiWrapper(mThreadExecutor, mBasePath);
    }

    public UserApiWrapper getUserApiManager() {
        return mUserApiWrapper;
    }

    public ConfigApiWrapper getConfigApiWrapper() {
        return mConfigApiWrapper;
    }

    public SessionApiWrapper getSessionApiWrapper() {
        return mSessionApiWrapper;
    }

    public LogApiWrapper getLogApiWrapper() {
        return mLogApiWrapper;
    }

    public SecurityApiWrapper getSecurityApiWrapper() {
        return mSecurityApiWrapper;
    }

    public BandApiWrapper getBandApiWrapper() {
        return mBandApiWrapper;
    }
}
