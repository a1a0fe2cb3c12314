/*
 * Car brand read by Gson from the BrandID, BrandName and BrandNameRus fields, with a model list
 * that Gson skips. As a Suitable it filters search queries: suits tries the name, then the Russian
 * name, then each model. It stores the text to show in generatedHint and any matching model in
 * lastQueriedModel. text and getLastQueriedModel therefore reflect only the most recent suits
 * call.
 */
package com.selletra.pro.util.car;

import com.selletra.pro.gui.view.Suitable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Brand implements Suitable {

    @SuppressWarnings("CanBeFinal")
    @SerializedName("BrandID")
    private long id;
    @SuppressWarnings("CanBeFinal")
    @SerializedName("BrandName")
    private String name;
    @SerializedName("BrandNameRus")
    private String nameRus;
    // exclude from Gson
    private transient List<Model> models = new ArrayList<>();

    /**
     * Set only when a model, rather than the brand's own names, matched the query; suits resets it
     * to null at the start of every call.
     */
    private transient Model lastQueriedModel;

    /**
     * Display text chosen by the last suits call; when it is null, text falls back to the plain
     * name.
     */
    private String generatedHint;

    public Brand(String name) {
        this(-1, name);
    }

    public Brand() {
        this(-1, "");
    }

    public Brand(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Also sets this brand on the model, so the parent link stays two-way.
     */
    public void addModel(Model model) {
        models.add(model);
        model.setBrand(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Brand brand = (Brand) o;

        // Both id and name must match, so brands built with the default id -1 compare by name
        // alone.
        return id == brand.id && name.equals(brand.name);
    }

    @Override
    public int hashCode() {
        return 31 * (int) (id ^ (id >>> 32)) + (name != null ? name.hashCode() : 0);
    }

    public List<Model> getModels() {
        return models;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameRus() {
        return nameRus;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String text() {
        return generatedHint == null ? this.name : generatedHint;
    }

    public Model getLastQueriedModel() {
        return lastQueriedModel;
    }

    /**
     * An empty query matches any brand. Otherwise a case-insensitive substring match on the name
     * wins first. Next, a match on the Russian name gives the hint "name, nameRus". Last, the
     * first model whose suits is true gives "name (model)". For example, brand "Alpha" with model
     * text "Beta (B)" and query "bet" gives "Alpha (Beta)".
     */
    @Override
    public boolean suits(String query) {
        lastQueriedModel = null;

        String lowerFilter = query.toLowerCase();
        if (!query.isEmpty() && (name == null || !name.toLowerCase().contains(lowerFilter))) {
            // according to Russian name
            if (nameRus != null && nameRus.toLowerCase().contains(lowerFilter)) {
                generatedHint = String.format("%s, %s", name, nameRus);
            } else {
                // according to child items
                for (Model model : models) {
                    if (model.suits(query)) {
                        String name = model.text();
                        // Drops a parenthesised suffix so the hint nests only the base model name;
                        // a " (" at index 0 is left in place.
                        int localeBracketIndex = name.indexOf(" (");
                        if (localeBracketIndex > 0) {
                            name = name.substring(0, localeBracketIndex);
                        }
                        generatedHint = String.format("%s (%s)", this.name, name);
                        lastQueriedModel = model;
                        return true;
                    }
                }
                // No model matched either, so the hint is cleared and text reverts to the name.
                generatedHint = null;
                return false;
            }
        } else {
            generatedHint = name;
        }

        return true;
    }
}
