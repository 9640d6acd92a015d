/*
 * Keeps cached server data and flags as strings in one private SharedPreferences file named
 * "MyPrefs". Each setter writes one key through a shared editor and commits synchronously. Each
 * getter reads its key with its own default: mostly "", but "[]" for MyAgendaIDs, "0" for
 * NeedToSync and "1" for IsFirstTimeLogin. The saved agenda is a JSON array string of IDs, which
 * addToMyAgenda and removeFromMyAgenda read, change and write back. Instances made with new and
 * the one from getInstance all use the same file.
 */
package com.garvenor.mid_dermacon.helperclasses;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class SharedPreferenceManager {
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    /**
     * Made once per instance and reused by every setter; commit() writes to disk before returning.
     */
    SharedPreferences.Editor editor;
    Context ctx;

    private static SharedPreferenceManager instance;

    /**
     * The first call's ctx builds the cached instance; later calls ignore their argument and
     * return that same object.
     */
    public static SharedPreferenceManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new SharedPreferenceManager(ctx);
        }

        return instance;
    }

    public SharedPreferenceManager(Context ctx) {
        sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        this.ctx = ctx;
    }

    public void setLoginData(String LoginData) {
        editor.putString("LoginData", LoginData);
        editor.commit();
    }

    public String getLoginData() {


        String retValue = null;
        retValue = sharedpreferences.getString("LoginData", "");
        return retValue;
    }

    public void setToken(String Token) {
        editor.putString("Token", Token);
        editor.commit();
    }

    public String getToken() {


        String retValue = null;
        retValue = sharedpreferences.getString("Token", "");
        return retValue;
    }

    public void logOut() {

        // Clears every key, including the token, cached lists, agenda IDs and sync flag, so
        // getters fall back to their defaults; IsFirstTimeLogin then reads "1" again.
        editor.clear();
        editor.commit();
    }

    public void setSpeakers(String Speakers) {
        editor.putString("Speakers", Speakers);
        editor.commit();
    }

    public String getSpeakers() {


        String retValue = null;
        retValue = sharedpreferences.getString("Speakers", "");
        return retValue;
    }

    public void setCommittee(String Committee) {
        editor.putString("Committee", Committee);
        editor.commit();
    }

    public String getCommittee() {


        String retValue = null;
        retValue = sharedpreferences.getString("Committee", "");
        return retValue;
    }

    public void setExhibitors(String Exhibitors) {
        editor.putString("Exhibitors", Exhibitors);
        editor.commit();
    }

    public String getExhibitors() {


        String retValue = null;
        retValue = sharedpreferences.getString("Exhibitors", "");
        return retValue;
    }

    public void setAgenda(String Agenda) {
        editor.putString("Agenda", Agenda);
        editor.commit();
    }

    public String getAgenda() {


        String retValue = null;
        retValue = sharedpreferences.getString("Agenda", "");
        return retValue;
    }

    public void setMyAgenda(String MyAgenda) {
        editor.putString("MyAgenda", MyAgenda);
        editor.commit();
    }

    public String getMyAgenda() {


        String retValue = null;
        retValue = sharedpreferences.getString("MyAgenda", "");
        return retValue;
    }


    public void setMyAgendaIDs(String MyAgendaIDs) {
        editor.putString("MyAgendaIDs", MyAgendaIDs);
        editor.commit();
    }

    public String getMyAgendaIDs() {


        String retValue = null;
        // The "[]" default lets new JSONArray parse the value before any ID is saved.
        retValue = sharedpreferences.getString("MyAgendaIDs", "[]");
        return retValue;
    }

    public void setNeedToSync(String NeedToSync) {
        editor.putString("NeedToSync", NeedToSync);
        editor.commit();
    }

    public String getNeedToSync() {

        String retValue = null;
        retValue = sharedpreferences.getString("NeedToSync", "0");
        return retValue;
    }


    /**
     * Appends id only if no element's string form already equals it, so adding "12" to ["5","12"]
     * leaves it unchanged. A stored value that is not a JSON array throws inside the try and is
     * only logged.
     */
    public void addToMyAgenda(String id) {
        try {
            boolean isexit = false;
            String ids = getMyAgendaIDs();
            JSONArray ja = new JSONArray(ids);
            for (int i = 0; i < ja.length(); i++) {
                // Compares string forms, so a stored number 12 matches the id "12".
                if (ja.get(i).toString().equals(id)) {
                    isexit = true;
                }
            }
            if(!isexit)
            ja.put(id);
            setMyAgendaIDs(ja.toString());
        } catch (Exception ex) {
            Logger.log(ex.toString());
        }
    }

    /**
     * Rebuilds the array without any element equal to id, so duplicates all go: ["5","12","5"]
     * minus "5" gives ["12"]. Kept elements are re-added as strings.
     */
    public void removeFromMyAgenda(String id) {
        try {
            String ids = getMyAgendaIDs();
            JSONArray ja = new JSONArray(ids);
            JSONArray ja_new = new JSONArray();
            for (int i = 0; i < ja.length(); i++) {
                if (!ja.get(i).toString().equals(id)) {
                    ja_new.put(ja.get(i).toString());
                }
            }
            setMyAgendaIDs(ja_new.toString());
        } catch (Exception ex) {
            Logger.log(ex.toString());
        }
    }

    public void setIsFirstTimeLogin(String IsFirstTimeLogin) {
        editor.putString("IsFirstTimeLogin", IsFirstTimeLogin);
        editor.commit();
    }

    public String getIsFirstTimeLogin() {


        String retValue = null;
        retValue = sharedpreferences.getString("IsFirstTimeLogin", "1");
        return retValue;
    }

    public void setAppliedFilters(String AppliedFilters) {
        editor.putString("AppliedFilters", AppliedFilters);
        editor.commit();
    }

    public String getAppliedFilters() {


        String retValue = null;
        retValue = sharedpreferences.getString("AppliedFilters", "");
        return retValue;
    }


}
