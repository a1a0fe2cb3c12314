/*
 * Keeps one shared registry of Advertising entries grouped by container id, in two layers: every
 * entry assigned to a container, and the subset whose enable flag and condition formula currently
 * pass. putAD files an entry into both layers, and updateDate rebuilds the filtered layer from the
 * full one, for example after the data layer changes. The lookup methods read only the filtered
 * layer. Conditions are JEXL formulas over boolean variables taken from the AnalyticContext data
 * layer. Entries can also be loaded from the bundled assets "saved_ads" and "embedded_ads".
 */
package com.selletra.pro.monetization;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.json.JSONArray;
import org.json.JSONException;

public class AdHelper {

    /**
     * Filtered layer mapping container id to ad key to ad, holding only ads that passed
     * handelCondition at their last putAD or updateDate.
     */
    private Map<String, Map<String, Advertising>> advertisingMapByContainer = new HashMap<>();
    /**
     * Full layer with the same shape, holding every ad placed in a container whatever its
     * conditions; updateDate rebuilds the filtered layer from it.
     */
    private Map<String, Map<String, Advertising>> advertisingMapByContainerGeneral = new HashMap<>();
    /**
     * Returns the live map itself, so changes made by callers also change what later updateDate
     * calls see.
     */
    public Map<String, Map<String, Advertising>> getAdvertisingMapByContainerGeneral() {
        return advertisingMapByContainerGeneral;
    }
    private static AdHelper instance;
    /**
     * Creates the single instance on first call and returns that instance on every later call.
     */
    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }
    private List<Runnable> observers =  new ArrayList<>();
    private Advertising proVersion;

    private AdHelper() {
    }


    /**
     * Returns the same runnable so the caller can keep it and pass it to unSubscribe later.
     */
    public Runnable subscribe(Runnable onAdChange) {
        observers.add(onAdChange);
        return onAdChange;
    }

    public void unSubscribe(Runnable onAdChange) {
        observers.remove(onAdChange);
    }

    public void clearObserver() {
        observers.clear();
    }


    /**
     * Removes the key from every container in both layers; inner maps left empty stay in place.
     */
    public synchronized void removeAD(String key) {
        for (String containerID : advertisingMapByContainer.keySet()) {
            advertisingMapByContainer.get(containerID).remove(key);
        }
        for (String containerID : advertisingMapByContainerGeneral.keySet()) {
            advertisingMapByContainerGeneral.get(containerID).remove(key);
        }
    }

    /**
     * Replaces any earlier entry with the same key: stamps the key on the ad, drops its old
     * placements, then for each container mapped to TRUE adds it to the full layer and, if its
     * condition passes, to the filtered layer. With containerID {"home": true, "menu": false} the
     * ad goes only under "home".
     */
    public synchronized void putAD(String key, Advertising value) {
        Log.i("AdHelper",key+" "+ value.toString());
        value.setKey(key);

        Gson gs = new Gson();
        FirebaseCrash.log("toJson AdHelper");
        Log.i("gsonAD", gs.toJson(value));

        // Needed because a new value may list fewer containers than the old one; without it the
        // old placements would remain.
        removeAD(key);
        for (String container : value.getContainerID().keySet()) {
            if (Boolean.TRUE.equals(value.getContainerID().get(container))) {

                if (advertisingMapByContainer.get(container) == null) {
                    advertisingMapByContainer.put(container, new HashMap<>());
                }
                if (advertisingMapByContainerGeneral.get(container) == null) {
                    advertisingMapByContainerGeneral.put(container, new HashMap<>());
                }
                advertisingMapByContainerGeneral.get(container).put(key, value);
                if (handelCondition(value)) {
                    advertisingMapByContainer.get(container).put(key, value);
                }
            }
        }
    }


    /**
     * Clears the filtered layer and re-checks every ad in the full layer. Each container in the
     * full layer gets a filtered map, empty if nothing passes.
     */
    public synchronized void updateDate() {

        advertisingMapByContainer.clear();
        for (String container : advertisingMapByContainerGeneral.keySet()) {

            if (advertisingMapByContainer.get(container) == null) {
                advertisingMapByContainer.put(container, new HashMap<>());
            }
            for (String key : advertisingMapByContainerGeneral.get(container).keySet()) {

                Advertising value = advertisingMapByContainerGeneral.get(container).get(key);

                if (handelCondition(value)) {
                    advertisingMapByContainer.get(container).put(key, value);
                }

            }
        }

    }

    /**
     * True only when the ad is enabled and has a formula that evaluates to Boolean true. An
     * enabled ad without a formula takes the else branch and yields false. A null or non-Boolean
     * result fails at the cast and is caught as false, like any other error.
     */
    private boolean handelCondition(Advertising value) {
        boolean result = false;
        try {
            result = value.isEnable();
            if (result && value.getConditionFormula() != null) {
                JexlEngine jexl = new JexlEngine();
                // Silent and lenient modes make JEXL less likely to throw while evaluating, so
                // problems tend to show up as a null result that the catch below turns into false.
                jexl.setSilent(true);
                jexl.setLenient(true);
                Expression expression = jexl.createExpression(value.getConditionFormula());

                JexlContext context = new MapContext();
                Map<String, String> dataLayer = AnalyticContext.getInstance().getDataLayer();
                // Each condition name becomes a boolean variable. With conditions {"country":
                // {"US": true}} and the data-layer value "US", country is true, so the formula
                // "country" passes. With "DE", or no entry in the data layer, it is false.
                for (String conditionType : value.getConditions().keySet()) {
                    // a condition holds when the data layer value under its key is mapped to true
                    Object everySessionValue = dataLayer.get(conditionType);
                    boolean val;
                    if (everySessionValue == null) {
                        val = false;
                    } else {
                        val = Boolean.TRUE.equals(value.getConditions().get(conditionType).get(dataLayer.get(conditionType)));
                    }
                    context.set(conditionType, val);

                }
                // Only variables named in the conditions map are set in the context; any other
                // name in the formula is left unset.
                result = (Boolean) expression.evaluate(context);
                Log.i("AdHelper", "result " + result + " : " + value.getConditionFormula() + " : " + dataLayer);
            } else {
                Log.i("AdHelper", "result " + result + " : " + value.getConditionFormula());
                result = false;
            }
        } catch (Throwable e) {
            result = false;
        }


        return result;
    }

    @Nullable
    public synchronized Advertising getAdvertising(String advKey) {
        Advertising result = null;

        for (String containerID : advertisingMapByContainer.keySet()) {
            if (advertisingMapByContainer.get(containerID).containsKey(advKey)) {
                result = advertisingMapByContainer.get(containerID).get(advKey);
                break;
            }

        }
        return result;
    }

    public synchronized List<String> getAdvertisingKeys(String containerID) {

        // Returns a copy of the keys, so callers may change or iterate it freely; an unknown
        // container yields an empty list.
        return advertisingMapByContainer.get(containerID) == null ? new ArrayList<>() : new ArrayList<>(advertisingMapByContainer.get(containerID).keySet());
    }

    public synchronized Set<String> getSet(String containerID) {
        // Unlike getAdvertisingKeys, returns the live key view of the filtered map, so later puts
        // or rebuilds show through it.
        return advertisingMapByContainer.get(containerID) == null ? new HashSet<>() : advertisingMapByContainer.get(containerID).keySet();
    }

    public synchronized int getNumAD(String containerID){
        // Yields 0 whenever the current variant has ads off, however many ads are stored.
        boolean ads = VariantsHelper.getCurrentVariant().isAds();
        return  ads && advertisingMapByContainer.get(containerID)!=null ? advertisingMapByContainer.get(containerID).size() : 0;
    }

    @Nullable
    public Advertising getProVersion(Context context) {
        if (proVersion == null) {
            String loadJSONFromAsset = loadJSONFromAsset("embedded_ads",context);
            if (loadJSONFromAsset == null) return null;
            Gson gs = new Gson();
            proVersion = gs.fromJson(loadJSONFromAsset, Advertising.class);
            proVersion.setKey("embedded_pro");
        }
        return proVersion;
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8;
     * returns null on IOException.
     */
    private String loadJSONFromAsset(String fileName, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * The "saved_ads" asset must be a JSON array of ad objects, each put under its own key, so a
     * later element with the same key replaces an earlier one. A JSONException stops the loop, but
     * ads already put stay registered.
     */
    public void setupSavedAds(Context context) {

            String loadJSONFromAsset = loadJSONFromAsset("saved_ads",context);
            if (loadJSONFromAsset != null) {
                try {
                    JSONArray jsonAds = new JSONArray(loadJSONFromAsset);
                    Gson gs = new Gson();
                    for(int i = 0;i<jsonAds.length();i++) {
                        Advertising advertising = gs.fromJson(jsonAds.getString(i),Advertising.class);
                        putAD(advertising.getKey(),advertising);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

}
