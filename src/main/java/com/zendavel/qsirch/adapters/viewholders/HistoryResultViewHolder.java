/*
 * Holds references to the views of a search-history row. These are the keyword and date texts, a
 * selection checkbox, an expand button with its layout, and a refine section. The refine section
 * has its own title plus title and list pairs for file name, category, kind, path and modified
 * date. The constructor finds all of them once against the row; getters and setters then read or
 * replace the cached references. The holder sets no text, state or visibility itself.
 */
package com.zendavel.qsirch.adapters.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;

public class HistoryResultViewHolder extends RecyclerView.ViewHolder
{
    /**
     * A private copy of the row view, separate from the base class's public final itemView field,
     * which RecyclerView keeps using.
     */
    private View itemView;
    private LinearLayout historyLinearLayout;
    private RelativeLayout expandBtnLayout;

    private ImageView expandBtn;
    /**
     * refineTitle heads the refine section; each of the other five title views labels one refine
     * field.
     */
    private TextView keywordText, dateText, refineTitle, fileNameTitle, categoryTitle, kindTitle, pathTitle, modifiedDateTitle;

    private CheckBox checkBox;

    /**
     * refineList holds the refine section, and each detail list below is the container for one
     * refine field.
     */
    private LinearLayout refineList;
    private LinearLayout refineDetailFileNameList;
    private LinearLayout refineDetailCategoryList;
    private LinearLayout refineDetailKindList;
    private LinearLayout refineDetailPathList;
    private LinearLayout refineDetailModifiedDateList;

    public HistoryResultViewHolder(View itemView)
    {
        // The base constructor stores the row in its own itemView, which RecyclerView uses for
        // layout and recycling.
        super(itemView);

        this.itemView = itemView;
        // Each cast must match the view type in the layout or construction throws
        // ClassCastException; an id missing from the layout leaves its field null.
        this.historyLinearLayout = (LinearLayout) itemView.findViewById(R.id.history_linearlayout);
        this.expandBtnLayout = (RelativeLayout) itemView.findViewById(R.id.expand_btn_layout);
        this.expandBtn = (ImageView)itemView.findViewById(R.id.expand_btn);
        this.dateText = (TextView)itemView.findViewById(R.id.item_history_date);
        this.keywordText = (TextView)itemView.findViewById(R.id.item_history_keyword);
        this.checkBox = (CheckBox) itemView.findViewById(R.id.multiSelect_cb);
        this.refineList = (LinearLayout) itemView.findViewById(R.id.refine_list);
        this.refineTitle = (TextView)itemView.findViewById(R.id.refine_title);
        this.fileNameTitle = (TextView)itemView.findViewById(R.id.file_name_title);
        this.categoryTitle = (TextView)itemView.findViewById(R.id.category_title);
        this.kindTitle = (TextView)itemView.findViewById(R.id.kind_title);
        this.pathTitle = (TextView)itemView.findViewById(R.id.path_title);
        this.modifiedDateTitle = (TextView)itemView.findViewById(R.id.modifiedDate_title);
        this.refineDetailFileNameList = (LinearLayout)itemView.findViewById(R.id.file_name_list);
        this.refineDetailCategoryList = (LinearLayout)itemView.findViewById(R.id.category_list);
        this.refineDetailKindList = (LinearLayout)itemView.findViewById(R.id.kind_list);
        this.refineDetailPathList = (LinearLayout)itemView.findViewById(R.id.path_list);
        this.refineDetailModifiedDateList = (LinearLayout)itemView.findViewById(R.id.modifiedDate_list);
    }

    public View getItemView()
    {
        return itemView;
    }

    public void setItemView(View itemView)
    {
        // Replaces only this holder's private copy; the row RecyclerView displays and recycles is
        // still the base class's itemView.
        this.itemView = itemView;
    }

    public LinearLayout getHistoryLinearLayout()
    {
        return this.historyLinearLayout;
    }

    public void setHistoryLinearLayout(LinearLayout linearLayout) {
        // Like every setter here, this swaps only the cached reference and leaves the view tree
        // unchanged.
        this.historyLinearLayout = linearLayout;
    }

    public ImageView getExpandBtn() {
        return expandBtn;
    }

    public void setExpandBtn(ImageView expandBtn) {
        this.expandBtn = expandBtn;
    }

    public TextView getDateText() {
        return dateText;
    }

    public void setDateText(TextView dateText) {
        this.dateText = dateText;
    }

    public TextView getKeywordText() {
        return keywordText;
    }

    public void setKeywordText(TextView keywordText) {
        this.keywordText = keywordText;
    }

    /**
     * Returns the multi-select checkbox; its check state is not tracked here and must be set on
     * each bind.
     */
    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public LinearLayout getRefineList() {
        // Returns the container of the whole refine section; the detail lists resolved in the
        // constructor are separate fields.
        return refineList;
    }

    public void setRefineList(LinearLayout refineList) {
        this.refineList = refineList;
    }


    /**
     * Each detail-list getter returns a container found once at construction, so content added
     * during one bind stays on a recycled row until it is cleared.
     */
    public LinearLayout getRefineDetailFileNameList() {
        return refineDetailFileNameList;
    }

    public void setRefineDetailFileNameList(LinearLayout refineDetailFileNameList) {
        this.refineDetailFileNameList = refineDetailFileNameList;
    }

    public LinearLayout getRefineDetailCategoryList() {
        return refineDetailCategoryList;
    }

    public void setRefineDetailCategoryList(LinearLayout refineDetailCategoryList) {
        this.refineDetailCategoryList = refineDetailCategoryList;
    }

    public LinearLayout getRefineDetailKindList() {
        return refineDetailKindList;
    }

    public void setRefineDetailKindList(LinearLayout refineDetailKindList) {
        this.refineDetailKindList = refineDetailKindList;
    }

    public TextView getFileNameTitle() {
        return fileNameTitle;
    }

    public void setFileNameTitle(TextView fileNameTitle) {
        this.fileNameTitle = fileNameTitle;
    }

    public TextView getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(TextView categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public TextView getKindTitle() {
        return kindTitle;
    }

    public void setKindTitle(TextView kindTitle) {
        this.kindTitle = kindTitle;
    }

    public TextView getRefineTitle() {
        // Returns the heading of the refine section, not a per-field title like the getters around
        // it.
        return refineTitle;
    }

    public void setRefineTitle(TextView refineTitle) {
        this.refineTitle = refineTitle;
    }

    public TextView getPathTitle() {
        return pathTitle;
    }

    public void setPathTitle(TextView pathTitle) {
        this.pathTitle = pathTitle;
    }

    public TextView getModifiedDateTitle() {
        return modifiedDateTitle;
    }

    public void setModifiedDateTitle(TextView modifiedDateTitle) {
        this.modifiedDateTitle = modifiedDateTitle;
    }

    public RelativeLayout getExpandBtnLayout() {
        // Returns the layout wrapping the expand button, kept apart from the button image returned
        // by getExpandBtn.
        return expandBtnLayout;
    }

    public void setExpandBtnLayout(RelativeLayout expandBtnLayout) {
        this.expandBtnLayout = expandBtnLayout;
    }

    public LinearLayout getRefineDetailPathList() {
        return refineDetailPathList;
    }

    public void setRefineDetailPathList(LinearLayout refineDetailPathList) {
        this.refineDetailPathList = refineDetailPathList;
    }

    public LinearLayout getRefineDetailModifiedDateList() {
        return refineDetailModifiedDateList;
    }

    public void setRefineDetailModifiedDateList(LinearLayout refineDetailModifiedDateList) {
        this.refineDetailModifiedDateList = refineDetailModifiedDateList;
    }
}
