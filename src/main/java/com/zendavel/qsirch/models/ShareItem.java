/*
 * Keeps one application-wide list of TransferItem objects in a static field. Every caller of
 * getItemList sees and changes the same list until setItemList replaces the reference.
 */
package com.zendavel.qsirch.models;

import com.zendavel.qsirch.widget.TransferItem;

import java.util.ArrayList;
import java.util.List;

public class ShareItem {
    private static List<TransferItem> ItemList = new ArrayList<>();

    public static List<TransferItem> getItemList() {
        return ItemList;
    }

    public static void setItemList(List<TransferItem> itemList) {
        ItemList = itemList;
    }
}
