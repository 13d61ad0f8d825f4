/*
 * A lazily created singleton holding two strings the screens share. getInstance is synchronized so
 * that two first calls still yield one instance. The getters and setters take no lock.
 */
package com.dalveno.questsam;

/**
 * This class holds the values shared by the screens: the tab to reopen after Settings and the
 * user's full name.
 */
public class Globals {
    private static Globals instance;
    /**
     * MainTabBar resolves a non-empty value with getIdentifier, so it must be an id resource name
     * such as "navigation_reset".
     */
    private String currentTab = "";     // id name of the tab to reopen, "" for the unlock tab
    private String userFullName = "";    // user's full name

    /**
     * Gives the one shared instance.
     * @return the instance.
     */
    public static synchronized Globals getInstance() {
        if (instance == null) instance = new Globals();
        return instance;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }
}
