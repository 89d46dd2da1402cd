/*
 * Holds one more-apps entry as four strings fixed at construction. IdeaAdapter shows the name, and
 * the logo is the string it passes to Glide as the tile image.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Idea;

/**
 * One entry of the more-apps list ("name", "logo", "package", "image").
 */
public class IdeaItem {

    private String name;
    private String logo;
    private String packageName;
    private String image;

    public IdeaItem(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }
}
