/*
 * Mutable description of one home-screen card, filled through setters and read back by whatever
 * code builds and opens the cards. Only setType returns the object for chaining; the other setters
 * return nothing. Visibility and activity are worked out by calling the stored conditions at the
 * time isVisible or isActive is asked, so they follow the app's state as it changes.
 */
package com.selletra.pro.util.view_bundle;

import android.app.Activity;
import android.os.Bundle;

/**
 * A card of the home screen: what it shows, what it opens (an activity class with extras, a URL,
 * or a custom flow) and the conditions under which it is visible and active. Without a condition
 * it is both.
 */
public class BaseBundleView {

    /**
     * Called with the activity that hosts the card when the card is clicked.
     */
    public interface CustomClickItemFlow {
        void onClick(Activity activity);
    }

    /**
     * Asked afresh on every isVisible or isActive call; the answer is not stored.
     */
    public interface Condition {
        boolean isAvailable();
    }

    private BundleViewHelper.BundleViewEnum type;
    private String title;
    private String description;
    private Class intentClass;
    private Bundle intentBundle;
    private String url;
    private CustomClickItemFlow customClickItemFlow;
    private Condition visibilityCondition;
    private Condition activeCondition;

    public BundleViewHelper.BundleViewEnum getType() {
        return type;
    }

    /**
     * Returning this allows new BaseBundleView().setType(type) in a single expression.
     */
    public BaseBundleView setType(BundleViewHelper.BundleViewEnum type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public Bundle getIntentBundle() {
        return intentBundle;
    }

    public void setIntentBundle(Bundle intentBundle) {
        this.intentBundle = intentBundle;
    }

    public String getUrl() {
        return url;
    }

    public CustomClickItemFlow getCustomClickItemFlow() {
        return customClickItemFlow;
    }

    public void setCustomClickItemFlow(CustomClickItemFlow customClickItemFlow) {
        this.customClickItemFlow = customClickItemFlow;
    }

    public void setVisibilityCondition(Condition visibilityCondition) {
        this.visibilityCondition = visibilityCondition;
    }

    public void setActiveCondition(Condition activeCondition) {
        this.activeCondition = activeCondition;
    }

    public boolean isVisible() {
        // A null condition short-circuits to true; otherwise the condition's current answer is
        // returned.
        return visibilityCondition == null || visibilityCondition.isAvailable();
    }

    public boolean isActive() {
        // Independent of isVisible, so a card can be shown while inactive.
        return activeCondition == null || activeCondition.isAvailable();
    }
}
