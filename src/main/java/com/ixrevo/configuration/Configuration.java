/*
 * A lazily created singleton that owns one each of the user, general, heartbeat, surf and cfg
 * configs and the tokens. The constructor creates all of them together, so the getters never
 * return null. Every getter returns the same object each time, so a change made through one caller
 * is seen by all.
 */
package com.ixrevo.configuration;

/**
 * Class which hold the configuration parts of the app.
 */

public class Configuration {

    /**
     * The name of the preferences file that GeneralConfig and CommunicationManager also read and
     * write.
     */
    public static final String PREF_NAME = "smokebeat";

    private static Configuration instance;
    private UserConfig mUserConfig;
    private GeneralConfig mGenerealConfig;
    private HeartBeatConfig mHeartBeatConfig;
    private SurfConfig mSurfConfig;

    private CfgConfig mCfgConfig;

    public HeartBeatConfig getHeartBeatConfig() {
        return mHeartBeatConfig;
    }
    private Tokens mTokens;

    public static Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    private Configuration(){
        mUserConfig = new UserConfig();
        mGenerealConfig = new GeneralConfig();
        mHeartBeatConfig = new HeartBeatConfig();
        mSurfConfig = new SurfConfig();
        mCfgConfig = new CfgConfig();
        mTokens = new Tokens();
    }

    public GeneralConfig getGenerealConfig(){
        return mGenerealConfig;
    }

    public UserConfig getUserConfig(){
        return mUserConfig;
    }

    public SurfConfig getSurfConfig(){return mSurfConfig;}

    public CfgConfig getCfgConfig() {return mCfgConfig;}

    public Tokens getToken(){return mTokens;}
}
