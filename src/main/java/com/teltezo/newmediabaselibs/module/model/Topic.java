/*
 * Tip-off topic with an id and a name, nested through topics to form a tree.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：爆料话题，topics为其下的话题列表
 */

public class Topic implements Serializable {
    private int id;
    private String name;
    /**
     * Children of the same type, so the tree can be any depth.
     */
    private List<Topic> topics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }
}
