/*
 * Holds the single image of a section item created with the value 24 and reports that image as its
 * only resource.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonLEIPlainImageItem extends LessonSectionItem {
    private String mImage;

    public LessonLEIPlainImageItem() {

        super(24);


    }

    public String getImage() {
        return mImage;


    }

    public void setImage(String image) {
        // Spaces become %20 and every other character is kept. A null value is stored as null.
        mImage = image != null && image.indexOf(" ") != -1 ? image.replace(" ", "%20") : image;
    }

    @Override
    public ArrayList<String> getResources() {
        ArrayList<String> resources = new ArrayList<>();
        // Always returns a one-element list, even when no image was set and the entry is null.
        resources.add(mImage);
        return resources;


    }
}
