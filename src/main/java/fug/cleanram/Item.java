/*
 * Holds one row of the app list: a label, an icon, a description (ListApp passes the package name)
 * and the ignore flag; fields are set only by the constructor, so AdapterApp replaces an Item
 * instead of editing it.
 */
package fug.cleanram;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Item implements Serializable {

    private String name;
    private Drawable image;
    private String description;
    private boolean ignore;

    public Item(String name, Drawable image, String description, boolean ignor){
        this.name = name;
        this.image = image;
        this.description = description;
        this.ignore = ignor;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getIgnor() {
        return ignore;
    }
}
