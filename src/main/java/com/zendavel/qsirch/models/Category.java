/*
 * Plain holder for a search category, plus a factory for the fixed set of built-in ones. That
 * factory fills only display, key and type; id, resName and is_i18n keep their defaults there (0,
 * null, false).
 */
package com.zendavel.qsirch.models;

import java.util.ArrayList;

public class Category {

    private String resName;
    private String display;
    /**
     * Defaults to 0. getPredefinedCategories never sets it, so all built-in categories share id 0
     * and cannot be told apart by id.
     */
    private int id;

    private String key;
    private String type;

    private boolean is_i18n;

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * The accessor keeps the field's underscore name, so it is called as is_i18n().
     */
    public boolean is_i18n() {
        return is_i18n;
    }

    public void setIs_i18n(boolean is_i18n) {
        this.is_i18n = is_i18n;
    }

    /**
     * Returns a fresh list of ten new objects on every call, so callers may reorder or edit them
     * without affecting later calls. The order is fixed: index 0 is Images, index 4 is PDF and
     * index 9 is PowerPoint. Each entry uses the same text for display and key, and the type
     * "Category".
     */
    public static ArrayList<Category> getPredefinedCategories() {
        ArrayList<Category> categories = new ArrayList<>();

        // Every block follows the same steps: set display and key to identical text, set type,
        // then append. A block that skips the add drops that category from the result.
        Category images = new Category();
        images.setDisplay("Images");
        images.setKey("Images");
        images.setType("Category");
        categories.add(images);

        Category videos = new Category();
        videos.setDisplay("Videos");
        videos.setKey("Videos");
        videos.setType("Category");
        categories.add(videos);

        Category music = new Category();
        music.setDisplay("Music");
        music.setKey("Music");
        music.setType("Category");
        categories.add(music);

        Category documents = new Category();
        documents.setDisplay("Documents");
        documents.setKey("Documents");
        documents.setType("Category");
        categories.add(documents);

        Category pdf = new Category();
        pdf.setDisplay("PDF");
        pdf.setKey("PDF");
        pdf.setType("Category");
        categories.add(pdf);

        Category email = new Category();
        email.setDisplay("Email");
        email.setKey("Email");
        email.setType("Category");
        categories.add(email);

        Category microsoftOfficeDocuments = new Category();
        microsoftOfficeDocuments.setDisplay("Microsoft Office Documents");
        microsoftOfficeDocuments.setKey("Microsoft Office Documents");
        microsoftOfficeDocuments.setType("Category");
        categories.add(microsoftOfficeDocuments);

        Category word = new Category();
        word.setDisplay("Word");
        word.setKey("Word");
        word.setType("Category");
        categories.add(word);

        Category excel = new Category();
        excel.setDisplay("Excel");
        excel.setKey("Excel");
        excel.setType("Category");
        categories.add(excel);

        Category powerPoint = new Category();
        powerPoint.setDisplay("PowerPoint");
        powerPoint.setKey("PowerPoint");
        powerPoint.setType("Category");
        categories.add(powerPoint);
        // No sorting is applied, so callers see the categories in insertion order.
        return categories;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
