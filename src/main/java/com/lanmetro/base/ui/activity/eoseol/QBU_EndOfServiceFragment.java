/*
 * Reuses the end-of-life notice with a different title, a multi-paragraph HTML message and its own
 * preference file, so the "don't show again" choice for this notice is stored apart from the
 * end-of-life one. isDontShowEos reads the choice, and saveSettings writes it when the close icon
 * is tapped.
 */
package com.lanmetro.base.ui.activity.eoseol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugLog;

public class QBU_EndOfServiceFragment extends QBU_EndOfLifeFragment {
     /**
      * This file and key are separate from the end-of-life pair, so the two checkbox choices never
      * overwrite each other.
      */
     public static final String PREFERENCE_EOS_NAME = "PREFERENCE_EOS_NAME";
     public static final String PREFERENCE_EOS_DONT_SHOW_KEY = "PREFERENCE_EOS_DONT_SHOW_KEY";

     /**
      * Like isDontShowEol, this returns false when nothing was saved or when reading throws.
      */
     public static boolean isDontShowEos(Context context){
         try{
             SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_EOS_NAME,Context.MODE_PRIVATE);
             return sharedPreferences.getBoolean(PREFERENCE_EOS_DONT_SHOW_KEY,false);
         }catch (Exception e){
             DebugLog.log(e);
         }
         return false;
     }

     @Override
    protected void initData() {
        // The parent's update helpers are private and so not overridden. super.initData therefore
        // sets the end-of-life title first, and the calls below overwrite the title and fill the
        // message.
        super.initData();
         updateTitle(mTitleTxtView);
         updateMsg(mMsgTxtView);
    }

     private void updateTitle(TextView textView){
         if(null == textView){
             return;
         }
         textView.setText(getString(R.string.qbu_eos_title));
     }

     private void updateMsg(TextView textView){
         if(null == textView){
             return;
         }

         // A fixed string fills the format placeholder in the first text. The paragraphs are
         // joined with double <br> tags because Html.fromHtml ignores plain newlines, and
         // LinkMovementMethod makes links in the result tappable.
         String result = String.format(getString(R.string.qbu_eos_qsirch_msg1),"2026/3/31");
         result = result + "<br>" + "<br>" + getString(R.string.qbu_eos_qsirch_msg2);
         result = result + "<br>" + "<br>" + getString(R.string.qbu_eos_qsirch_msg3);
         result = result + "<br>" + "<br>" + getString(R.string.qbu_eos_qsirch_msg4);
         textView.setMovementMethod(new ScrollingMovementMethod());
         textView.setMovementMethod(LinkMovementMethod.getInstance());
         textView.setText(Html.fromHtml(result));
     }

    @Override
    public void onClick(View v) {
        // The close tap is handled here so that the end-of-service key is written. The parent's
        // saveSettings is private and would write the end-of-life key instead. Every other id
        // falls through to the parent.
        if(R.id.iv_close == v.getId()) {
            saveSettings();
            if(getActivity() != null){
                getActivity().onBackPressed();
            }
        }else{
            super.onClick(v);
        }
    }

    private void saveSettings() {
        try{
            if(getContext() != null){
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCE_EOS_NAME,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(PREFERENCE_EOS_DONT_SHOW_KEY,mDontShowCheckBox.isChecked());
                editor.apply();
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }
}
