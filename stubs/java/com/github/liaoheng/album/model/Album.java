// Stand-in for liaoheng's album viewer (com.github.liaoheng.album.model.Album): the images to
// browse, in order, each a description and an image URL; Serializable so it goes in an Intent.
package com.github.liaoheng.album.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {

    private final List<Item> items = new ArrayList<>();

    /**
     * Adds one image at the end.
     */
    public void setItem(String desc, String url) {
        items.add(new Item(desc, url));
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item implements Serializable {
        private final String desc;
        private final String url;

        public Item(String desc, String url) {
            this.desc = desc;
            this.url = url;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }
}
