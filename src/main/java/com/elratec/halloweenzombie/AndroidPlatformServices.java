package com.elratec.halloweenzombie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Android side of PlatformServices. UI and Play services work is posted to the activity's UI
 * thread as small Runnables, so game-thread callers never touch views directly. Storage methods
 * dereference preferences, so initPreferences must run first; only prepareInterstitial checks for
 * null.
 */
public class AndroidPlatformServices implements PlatformServices {
    Activity activity;
    //Códigos de petición de inicio de sesión
    int signInRequestCodeOne = 3654;
    /**
     * These must equal the codes AndroidLauncher tests in onActivityResult.
     */
    int signInRequestCodeTwo = 1234;
    int signInRequestCode = 9001;
    //Claves del archivo de preferencias
    private final String counterKey="XX";
    private final String scoreKey = "XXXX";
    private final String coinsKey = "XXX";
    private final String lastDateKey = "XXXXX";
    /**
     * Null until initPreferences runs.
     */
    private SharedPreferences preferences = null;
    //Intersticial compartido
    public static InterstitialAd interstitialAd = null;
    //Texto del aviso de políticas de anuncios
    Spanned policyText;

    //El constructor guarda el activity
    public AndroidPlatformServices(Activity a) {
        activity = a;
    }


    //Compartir con intent
    final Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,activity.getString(R.string.downloadfromgoogle));
        return shareIntent;
    }

    //Prepara el intersticial
    @Override
    public void prepareInterstitial(){
        interstitialAd=new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        if(preferences!=null){
            // The ad is loaded only while the stored date differs from today. Both sides use the
            // yyyy-MM-dd form, so plain string equality is enough.
            if (!getLastDate().equals(todayDate())) {
                activity.runOnUiThread(new LoadAdTask(this));
            }
        }
    }

    //Envía la puntuación al servicio
    @Override
    public void submitScore(int score) {
        if (isSignedIn()) {
            // Nothing is sent or queued when no account is signed in.
            activity.runOnUiThread(new SubmitScoreTask(this, score));
        }
    }

    //Envía el logro al servicio
    @Override
    public void unlockAchievement(String achievement) {
        if (isSignedIn()) {
            // Only these five ids start a task, and any other string is ignored. A null id throws
            // NullPointerException here.
            if (achievement.equals("logro_calavera")) {
                activity.runOnUiThread(new UnlockSkullAchievementTask(this));
            } else if (achievement.equals("logro_tumba")) {
                activity.runOnUiThread(new UnlockTombAchievementTask(this));
            } else if (achievement.equals("logro_d_verde")) {
                activity.runOnUiThread(new UnlockGreenDiamondTask(this));
            } else if (achievement.equals("logro_d_rojo")) {
                activity.runOnUiThread(new UnlockRedDiamondTask(this));
            } else if (achievement.equals("logro_d_violeta")) {
                activity.runOnUiThread(new UnlockDiamondAchievement(this));
            }
        }
    }

    //Comprueba si el valor guardado con la clave coincide con el valor dado
        @Override
    public boolean matchesStoredValue(String hashKey,String questionedValue){
        String stored = preferences.getString(hashKey,"nada");
        return stored == null ? questionedValue == null : stored.equals(questionedValue);
    }

    //Inicializa el contador a 0 si no existe
    @Override
    public void initCounter(){
        if(!preferences.contains(counterKey)) {
            // The int goes through EncryptedEditor and is stored as an encrypted string. commit
            // writes synchronously, so it is saved before this returns.
            preferences.edit().putInt(counterKey,0).commit();
        }
    }

    //Inicializa la fecha guardada si no existe
    @Override
    public void initDate(){
        if(!preferences.contains(lastDateKey)){
            // Until InterstitialListener stores a real date, this fixed default keeps the daily ad
            // enabled.
            preferences.edit().putString(lastDateKey,"2080-10-01").commit();
        }
    }


    //Almacena el valor si no hay otro ya almacenado y si ya lo hay, devuelve true
    @Override
    public boolean putIfAbsent(String key,String value){
        // Returns true when the key already exists, whatever its value, and leaves the existing
        // value untouched.
        if(!preferences.contains(key)){
            preferences.edit().putString(key,value).commit();
            return false;
        }else{
            return true;
        }
    }

    //Devuelve la fecha actual
    public String todayDate(){
        // Must keep the same pattern that setLastDate receives, or the daily comparison never
        // matches.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        return sdf.format(new Date());
    }

    //Muestra la publicidad diaria
    @Override
    public void showDailyAd(){
        // Gated by the same date check as loading. ShowAdTask still shows nothing if the ad has
        // not loaded.
        if(!getLastDate().equals(todayDate())) {
            activity.runOnUiThread(new ShowAdTask(this));
        }
    }

    //Devuelve la última fecha guardada
    public String getLastDate(){
        // This default must match the one initDate writes, so an unset key and a fresh one behave
        // alike.
        return preferences.getString(lastDateKey,"2080-10-01");
    }

    //Devuelve el valor del contador
    public int getLevel(){
        return preferences.getInt(counterKey,0);
    }

    //Devuelve la puntuación del usuario, del archivo de preferencias
    @Override
    public int getScore() {
        // A missing score reads as 1240, not 0.
        return preferences.getInt(scoreKey,1240);
    }

    //Devuelve las monedas conseguidas o su valor por defecto
    @Override
    public int getCoins(){
        return preferences.getInt(coinsKey,0);
    }

    //Muestra la política de anuncios únicamente en la primera ejecución
    @Override
    @Deprecated
    public void showAdsPolicy(){
        // The dialog appears only while the first-run flag in a separate, unencrypted preferences
        // file is unset.
        activity.runOnUiThread(new AdsPolicyDialogTask(this));
    }

    //Inicializa los anuncios, proporcionando el identificador de la aplicación
    @Override
    public void initializeAds(){
        MobileAds.initialize(activity.getApplicationContext(),"YOUR_ADMOB_APP_ID");
    }

    //Obtiene el archivo de preferencias
    //Inicializa las preferencias
    @Override
    public void initPreferences(){
        // Every read and write in this class goes through this wrapper around "halloween_prefs",
        // so all values are stored encrypted as strings.
        preferences=new EncryptedPreferences(
                activity.getApplicationContext(), activity.getSharedPreferences("halloween_prefs",
                Context.MODE_PRIVATE));
        preferences.edit().commit();
    }

    //Guarda en el archivo la clave valor
    @Override
    public void putPreference(String key,String value){
        preferences.edit().putString(key,value).commit();
    }

    //Comprueba si hay una cuenta de Google con sesión iniciada
    @Override
    public boolean isSignedIn(){
        // Checks only the account cached on the device and makes no network call.
        return (GoogleSignIn.getLastSignedInAccount(activity) != null);
    }

    //Guarda la última fecha
    public void setLastDate(String date){
        preferences.edit().putString(lastDateKey,date).commit();
    }

    //Guarda el valor del contador
    public void setLevel(int level){
        preferences.edit().putInt(counterKey,level).commit();
    }

    //Guarda la puntuación en el archivo de preferencias
    @Override
    public void setScore(int score) {
        preferences.edit().putInt(scoreKey,score).commit();
    }

    //Almacena el valor de las monedas en Integer
    @Override
    public void setCoins(int coins){
        preferences.edit().putInt(coinsKey,coins).commit();
    }

    //Crea la interfaz para compartir el juego
    @Override
    public void shareGame() {
        activity.runOnUiThread(new ShareAppTask(this));
    }

    //Muestra los logros o, sin sesión iniciada, un aviso
    @Override
    public void openAchievements() {
        if (isSignedIn()) {
            activity.runOnUiThread(new ShowAchievementsTask(this));
        } else {
            activity.runOnUiThread(new ShowSignInDialog(this));
        }
    }

    //Inicia la interfaz que muestra la tabla de records en Google Play Games
    @Override
    public void openLeaderboard() {
        if (isSignedIn() == true) {
            activity.runOnUiThread(new ShowLeaderboardTask(this));
        } else {
            activity.runOnUiThread(new ShowSignInMessage(this));
        }
    }

    //Inicia el proceso de autentificación de Google Play Games
    @Override
    public void startSignIn() {
        try {
            // The result arrives in AndroidLauncher.onActivityResult under signInRequestCode.
            activity.runOnUiThread(new SignInTask(this));
        }
        catch (Exception e) {
        }
    }

    //Realiza la desconexión del usuario del servicio de Google
    @Override
    public void signOut() {
        try {
            activity.runOnUiThread(new SignOutTask(this));
        }
        catch (Exception e) {

        }
    }


}
