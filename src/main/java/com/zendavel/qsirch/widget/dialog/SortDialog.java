/*
 * Shows a sort dialog with two radio groups, one for the sort field and one for the direction,
 * preselected from the constructor values, and returns the chosen values through
 * OnSortDialogListener. Each radio button's tag is the value it stands for: preselection finds
 * buttons by tag, and OK returns the tags of the checked buttons. The direction group is hidden
 * while relevance is the chosen field. initUI needs rootView inflated first, and runs before the
 * dialog is built.
 */
package com.zendavel.qsirch.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.widget.dialog.interfaces.OnSortDialogListener;

public class SortDialog {

    private static final String SORT_BY_RELEVANCE = "relevance";
    private String sortBy;
    private String sortType;
    private Context context;
    private AlertDialog alertDialog;
    private String query;
    private RadioGroup sortTypeRadioGroup;
    private RadioGroup sortByRadioGroup;
    private View rootView;
    /**
     * When above 1, the relevance option is hidden and the second field button becomes the
     * default.
     */
    private int nasCount;

    public SortDialog(Context context, String sortType, String sortBy, String query, int nasCount) {
        this.context = context;
        this.sortType = sortType;
        this.sortBy = sortBy;
        this.query = query;
        this.nasCount = nasCount;
    }

    public void show(final OnSortDialogListener listener) {

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        rootView = inflater.inflate(R.layout.sort_dialog, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        initUI();

        dialog.setView(rootView);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.str_sort);
        dialog.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the checked buttons only at click time and passes their String tags to the
                // listener, sortBy first.
                int sortTypeItemId = sortTypeRadioGroup.getCheckedRadioButtonId();
                RadioButton sortTypeRadioButton = rootView.findViewById(sortTypeItemId);
                sortType = (String)sortTypeRadioButton.getTag();

                int sortByItemId = sortByRadioGroup.getCheckedRadioButtonId();
                RadioButton sortByRadioButton = rootView.findViewById(sortByItemId);
                sortBy = (String)sortByRadioButton.getTag();

                listener.onPositiveButtonClick(sortBy, sortType);
            }

        });
        dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegativeButtonButtonClick();
            }
        });

        alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    private void initUI(){
        sortByRadioGroup = rootView.findViewById(R.id.sort_by_radiogroup);
        sortTypeRadioGroup = rootView.findViewById(R.id.sort_type_radiogroup);

        if(TextUtils.isEmpty(sortBy) == false){
            // findViewWithTag searches the whole root view, so tag values must not repeat across
            // the two groups.
            RadioButton sortByRbtn = rootView.findViewWithTag(sortBy);
            sortByRbtn.setChecked(true);
        }

        // Runs after the sortBy preselection and overrides it: with nasCount 2 and sortBy set to
        // relevance, the dialog ends on the group's second child.
        if(nasCount > 1){
            rootView.findViewWithTag(SORT_BY_RELEVANCE).setVisibility(View.GONE);
            // Relies on the layout order, taking child index 1 of the field group as the name
            // button.
            RadioButton sortNameRbtn = (RadioButton)sortByRadioGroup.getChildAt(1);
            sortNameRbtn.setChecked(true);
            showSortTypeLayout(true);
        }

        if(TextUtils.isEmpty(sortType) == false){
            RadioButton sortTypeRbtn = rootView.findViewWithTag(sortType);
            sortTypeRbtn.setChecked(true);
        }

        // Sets the initial visibility of the direction group from whichever field ended up
        // checked, because the change listener is attached only afterwards and did not fire for
        // the setChecked calls above.
        int id = sortByRadioGroup.getCheckedRadioButtonId();
        RadioButton sortByRB = sortByRadioGroup.findViewById(id);

        if(sortByRB.getTag().equals(SORT_BY_RELEVANCE)){
            showSortTypeLayout(false);
        }else {
            showSortTypeLayout(true);
        }

        sortByRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Relevance hides the direction choices; name, size and modified show them; any
                // other id leaves visibility as it is.
                switch (checkedId) {
                    case R.id.sort_by_relevance_rbtn:
                        showSortTypeLayout(false);
                        break;
                    case R.id.sort_by_name_rbtn:
                        showSortTypeLayout(true);
                        break;
                    case R.id.sort_by_size_rbtn:
                        showSortTypeLayout(true);
                        break;
                    case R.id.sort_by_modified_rbtn:
                        showSortTypeLayout(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden direction group takes no space in the layout.
     */
    private void showSortTypeLayout(boolean isShow){
        if(isShow){
            rootView.findViewById(R.id.sortTypeLL).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.sortTypeLL).setVisibility(View.GONE);
        }
    }

    private void doSortRequest(String sortType, String sortBy){
    }
}
