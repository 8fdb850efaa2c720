/*
 * A store category with its courses and a position index, made Parcelable so it can be passed
 * between Android components. writeToParcel writes the four fields in a fixed order, and CREATOR
 * reads them back in that same order.
 */
package com.syrarel.umooc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrarel.umooc.courseparse.StoreCourse;

import java.util.ArrayList;

public class StoreSubject implements Parcelable {
    private String mId = "";
    private String mCategory = "";
    /**
     * Fields start as empty strings, an empty list and index 0, so an unfilled subject returns no
     * nulls unless a setter was given null.
     */
    private ArrayList<StoreCourse> mCourses = new ArrayList<StoreCourse>();
    private int mIndex = 0;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public ArrayList<StoreCourse> getCourses() {
        return mCourses;
    }

    public void setCourses(ArrayList<StoreCourse> courses) {
        this.mCourses = courses;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public static final Parcelable.Creator<StoreSubject> CREATOR = new Parcelable.Creator<StoreSubject>() {

        public StoreSubject createFromParcel(Parcel in) {
            String id = in.readString();
            String category = in.readString();
            ArrayList<StoreCourse> courses = new ArrayList<StoreCourse>();
            // The StoreCourse class loader lets the parcel rebuild the course objects. The read
            // order here must mirror writeToParcel exactly, or later fields read the wrong data.
            in.readList(courses, StoreCourse.class.getClassLoader());
            int index = in.readInt();
            StoreSubject subject = new StoreSubject();
            subject.setId(id);
            subject.setCategory(category);
            subject.setCourses(courses);
            subject.setIndex(index);

            return subject;
        }

        public StoreSubject[] newArray(int size) {
            return new StoreSubject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCategory);
        // writeList writes each element through Parcel.writeValue, so every StoreCourse must be a
        // type that method accepts.
        dest.writeList(mCourses);
        dest.writeInt(mIndex);
    }
}
