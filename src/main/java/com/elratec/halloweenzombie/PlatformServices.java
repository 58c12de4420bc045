/*
 * Contract between the game core and the platform, reached through the static ZombieGame.services,
 * which AndroidPlatformServices implements with preferences, ads and Play Games.
 */
package com.elratec.halloweenzombie;

public interface PlatformServices {
    void prepareInterstitial();


    void submitScore(int score);

    void unlockAchievement(String achievement);

    boolean matchesStoredValue(String hashKey,String questioned);

    void initCounter();

    void initDate();

    /**
     * Returns true when the key already exists and leaves it untouched; otherwise stores the value
     * and returns false.
     */
    boolean putIfAbsent(String key,String value);

    void showDailyAd();

    int getScore();

    int getCoins();

    void showAdsPolicy();

    void initializeAds();

    void initPreferences();

    void putPreference(String key,String value);

    boolean isSignedIn();

    void setScore(int score);

    void setCoins(int coins);

    void shareGame();

    void openAchievements();

    void openLeaderboard();

    void startSignIn();

    void signOut();
}
