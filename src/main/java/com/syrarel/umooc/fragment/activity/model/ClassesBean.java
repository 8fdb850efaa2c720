package com.syrarel.umooc.fragment.activity.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * A class an activity was published to. id and name come from the server; activeId and type tie
 * the cached row to its activity (ActivitiesLoader), _id is the local row key.
 */
public class ClassesBean implements Serializable {
    @Id(column = "_id")
    private int _id;
    private String id;
    private String name;
    private int activeId;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActiveId(int activeId) {
        this.activeId = activeId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
