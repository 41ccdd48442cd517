/*
 * Shows one server as a list row, with name, host, user name, status text and icons, and reports
 * row taps, long presses and edit-button taps to Handlers the owner registers. The constructors do
 * not bind child views. The first text or edit-button setter that finds its view null calls
 * init(), which binds every child and installs the listeners. Each event becomes a Message whose
 * arg1 is the public position field, so the owner must set position and the handlers before the
 * user interacts. The row also stores a QCL_Server, which it only keeps and hands back.
 */
package com.zendavel.qsirch.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.login.util.Utils;
import com.zendavel.qsirch.R;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class MultipleServerListItem extends RelativeLayout
{
    /**
     * Child views bound by init(). Each stays null until init runs, and also stays null if the
     * inflated layout has no view with that id, in which case every later setter for it runs init
     * again.
     */
    private TextView mTextViewServerName = null;
    private TextView mTextViewHostIp = null;
    private TextView mTextViewUserName = null;
    private ImageView mServerMoreEdit = null;
    private TextView mTextViewStatus = null;
    private Handler mServerMoreEditNotifyHandler = null;
    /**
     * Copied into arg1 of every Message this row sends, so the owner must keep it equal to the
     * row's index before any click arrives.
     */
    public int position;
    private QCL_Server mServerData = null;
    private Handler mClickItemNotifyHandler = null;
    private Handler mLongClickItemNotifyHandler = null;
    private ImageView mIconView = null;
    private ImageView mCloudIconView = null;
    private ImageView loginStatusImageView;

    public MultipleServerListItem(Context context) {
        super(context);
    }

    public MultipleServerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleServerListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks children up with findViewById, so it only works once the layout's children exist; that
     * is why setters call it lazily rather than the constructors. The listener fields it installs
     * are already non-null, since field initialisers run before any constructor body. Running it
     * again only rebinds the views and replaces the listeners.
     */
    private void init ()
    {
        mTextViewServerName = (TextView) findViewById (R.id.textview_servername);
        mTextViewHostIp = (TextView) findViewById (R.id.textview_hostip);
        mTextViewUserName = (TextView) findViewById (R.id.textview_username);
        mServerMoreEdit = (ImageView) findViewById (R.id.button_ServerMoreEdit);
        mTextViewStatus = (TextView) findViewById (R.id.textview_status);

        if (mServerMoreEdit != null)
        {
            mServerMoreEdit.setOnClickListener(new QBU_OnSingleClickListener(serverMoreEditEvent));
        }

        setOnClickListener(new QBU_OnSingleClickListener(onClickEvent));
        setOnLongClickListener (onLongClickEvent);

        mIconView = (ImageView) findViewById(R.id.img_serverlogin_server);
        mCloudIconView = (ImageView) findViewById(R.id.img_cloud_icon);
        loginStatusImageView  = (ImageView) findViewById (R.id.img_serverlogin_status);
    }

    public void setServerName(String name) {
        if (mTextViewServerName == null)
            init();

        mTextViewServerName.setText(name);
    }

    public void setServerHostIP(String hostip) {
        if (mTextViewHostIp == null)
            init();

        mTextViewHostIp.setText(hostip);
    }

    public void setServerUsername(String username) {
        if (mTextViewUserName == null)
            init();

        mTextViewUserName.setText(username);
    }

    public void setServerStatus(String status) {

        if (mTextViewStatus == null)
            init();

        mTextViewStatus.setText(status);

    }

    public void setServerStatusTextViewColor(int color)
    {
        if (mTextViewStatus == null)
            init();
        mTextViewStatus.setTextColor(color);
    }


    public void setServerData(QCL_Server serverData)
    {
        mServerData = serverData;
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its space and the rest of the row does not shift
     * between the shown and hidden states.
     */
    public void showEditButton(boolean visable) {

        if (mServerMoreEdit == null)
            init();

        if (visable)
            mServerMoreEdit.setVisibility(View.VISIBLE);
        else
            mServerMoreEdit.setVisibility(View.INVISIBLE);
    }

    public QCL_Server getServerData()
    {
        return mServerData;
    }

    /**
     * Sends a Message with arg1 set to position to the edit handler; with no handler set, the tap
     * does nothing.
     */
    private OnClickListener serverMoreEditEvent = new OnClickListener () {
        @Override
        public void onClick(View v) {

            if (mServerMoreEditNotifyHandler  != null)
            {
                Message message = Message.obtain();
                if (message != null)
                {
                    message.arg1 = position;
                    mServerMoreEditNotifyHandler.sendMessage(message);
                }
            }
        }
    };

    public void setServerMoreEditNotifyHandler(Handler handler) {
        mServerMoreEditNotifyHandler = handler;
    }

    private OnClickListener onClickEvent = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mClickItemNotifyHandler != null)
            {
                Message message = Message.obtain();
                if (message != null)
                {
                    message.arg1 = position;
                    mClickItemNotifyHandler.sendMessage(message);
                }
            }
        }
    };

    public void setClickItemNotifyHandler(Handler handler) {
        mClickItemNotifyHandler = handler;
    }

    /**
     * Returns true only when a message was sent, which consumes the long press. With no handler it
     * returns false, leaving the press unhandled.
     */
    private OnLongClickListener onLongClickEvent = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            if (mLongClickItemNotifyHandler != null)
            {
                Message message = Message.obtain();
                if (message != null)
                {
                    message.arg1 = position;
                    mLongClickItemNotifyHandler.sendMessage(message);
                    return true;
                }
            }
            return false;
        }
    };

    public void setLongClickItemNotifyHandler(Handler handler) {
        mLongClickItemNotifyHandler = handler;
    }

    /**
     * Unlike the text setters, this method and the two image setters below do not call init().
     * They rely on an earlier text or edit-button setter having bound mIconView, mCloudIconView
     * and loginStatusImageView.
     */
    public void setImageResource(String iconUrl, QCL_Server server) {
        Utils.loadNasIcon(mIconView,iconUrl,server);
    }

    public void setServerLoginImageResource(int imgID) {
        loginStatusImageView.setImageResource(imgID);
    }

    /**
     * Any id above zero shows the cloud icon with that image. Zero or a negative id hides it with
     * GONE, which also removes its space; for example, setCloudIconImage(0) collapses the icon.
     */
    public void setCloudIconImage(int imgID) {
        if(imgID > 0){
            mCloudIconView.setVisibility(View.VISIBLE);
            mCloudIconView.setImageResource(imgID);
        } else {
            mCloudIconView.setVisibility(View.GONE);
        }
    }

    public ImageView getIconView() {
        return mIconView;
    }
}
