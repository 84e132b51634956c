/*
 * Pairs a category id with its display name, both held in public mutable fields.
 */
package com.yd.em.model;

public class Category {
    public String catId;
    public String catName;

    public Category(String catId, String catName) {
        this.catId = catId;
        this.catName = catName;
    }
}
