/*
 * A list row that finds its name, host and icon child views on first use, shows one server, and
 * reports taps by sending a Message whose arg1 is the row's position to a handler. The adapter
 * pushes the position and handler in on each bind. setServerName or setServerHost must run before
 * setImageResource or getIconView, because only those two setters trigger the child view lookup.
 */
package com.zendavel.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.login.util.Utils;
import com.zendavel.mobile.R;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class AutoScanListItem extends LinearLayout {
    private Handler mClickItemNotifyHandler=null;
    private TextView tv_name_autoscan;
    private TextView tv_hostip;
    private int position;
    private ImageView iconView;
    private View previousTouchItemView;

    /**
     * The click listener is attached here, so any tap on the row goes through onClickEvent; child
     * views are not looked up yet because inflation adds them after this constructor runs.
     */
    public AutoScanListItem(Context context, AttributeSet attrs){
        super(context, attrs);
        setOnClickListener(onClickEvent);
    }

    private void init(){
        tv_name_autoscan=(TextView)this.findViewById(R.id.tv_name_autoscan);
        tv_hostip=(TextView)this.findViewById(R.id.tv_hostip);
        iconView=(ImageView)findViewById(R.id.iv_icon_autoscan);
    }


    public void setPosition(int i) {
        position = i;
    }

    public void setServerName(String serveName){
        if(tv_name_autoscan==null){
            init();
        }
        tv_name_autoscan.setText(serveName);
    }

    public void setServerHost(String hostIp){
        if(tv_hostip ==null){
            init();
        }
        tv_hostip.setText(hostIp);
    }

    public void setClickItemNotifyHandler(Handler mClickItemNotifyHandler) {
        this.mClickItemNotifyHandler = mClickItemNotifyHandler;
    }

    private OnClickListener onClickEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a handler the tap is ignored; arg1 carries whatever position setPosition
            // last stored.
            if(mClickItemNotifyHandler!=null){
                Message msg= Message.obtain();
                if(msg!=null){
                    msg.arg1=position;
                    mClickItemNotifyHandler.sendMessage(msg);
                }
            }
        }
    };

    public void setImageResource(String modelName, QCL_Server server){
        Utils.loadNasIcon(iconView,modelName,server);
    }

    public ImageView getIconView(){
        return iconView;
    }

    /**
     * On ACTION_DOWN it switches the row background to the pressed color and remembers this row;
     * any other action restores the normal color on this row and on the remembered one. Returning
     * false leaves the event unconsumed, so click handling still runs.
     */
    class ItemOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()!= MotionEvent.ACTION_DOWN){
                setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor,null));
                previousTouchItemView.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor,null));
            }else{	//press down to change background color
                setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor_press,null));
                previousTouchItemView=AutoScanListItem.this;
            }
            return false;
        }

    }
}
