/*
 * An immutable recipe reference (name, code and image URL). It is Serializable so it can travel in
 * an intent extra and in fragment arguments, as MainActivity passes it.
 */
package com.garrivia.mexicanrecipes.model;

import java.io.Serializable;

public class RecipeModel implements Serializable {

    private final String name;
    private final String code;
    private final String imageUrl;

    public RecipeModel(String name, String code, String imageUrl) {
        this.name = name;
        this.code = code;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
