/*
 * Stand-in for the LeCloud player SDK's start-up settings (com.lecloud.config.LeCloudPlayerConfig).
 * It only keeps the switches MyApplication sets; the player stand-in has no log file, app mode or
 * live-to-VOD switch to apply them to.
 */
package com.lecloud.config;

public class LeCloudPlayerConfig {

    private static final LeCloudPlayerConfig instance = new LeCloudPlayerConfig();

    private boolean printSdcardLog;
    private boolean isApp;
    private boolean useLiveToVod;

    public static LeCloudPlayerConfig getInstance() {
        return instance;
    }

    public LeCloudPlayerConfig setPrintSdcardLog(boolean printSdcardLog) {
        this.printSdcardLog = printSdcardLog;
        return this;
    }

    public LeCloudPlayerConfig setIsApp() {
        this.isApp = true;
        return this;
    }

    public LeCloudPlayerConfig setUseLiveToVod(boolean useLiveToVod) {
        this.useLiveToVod = useLiveToVod;
        return this;
    }
}
