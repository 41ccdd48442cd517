/*
 * Supplies a RecyclerView with background-task rows. onCreateViewHolder inflates the task row
 * layout and wraps it in ListItemViewHolder, which looks up the row's icon, text fields and its
 * start/stop and restart buttons once, so they can be set later without searching the row again.
 */
package com.zendavel.qsirch.transferstatus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;

public class BackgroundTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnClickListener{

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView but leaves attaching it to the RecyclerView, which RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_widget_listitem_background_task, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class ListItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled once in the constructor; a field stays null if the inflated layout has no view
         * with the matching id.
         */
        ImageView FileIcon;
        TextView FileName;
        TextView FileIp;
        TextView FilePath;
        TextView FileStatus;
        TextView FileSizeSpeed;
        TextView FileDate;
        ImageView FileStartStopButton;
        ImageView FileRestartButton;

        public ListItemViewHolder(View itemView) {
            super(itemView);

            // Each cast assumes the layout declares that id with a compatible view type; otherwise
            // construction throws ClassCastException.
            FileIcon = (ImageView) itemView.findViewById(R.id.backgroundtask_file_icon);
            FileName = (TextView) itemView.findViewById(R.id.backgroundtask_file_name);
            FileIp = (TextView) itemView.findViewById(R.id.backgroundtask_file_ip);
            FilePath = (TextView) itemView.findViewById(R.id.backgroundtask_file_path);
            FileStatus = (TextView) itemView.findViewById(R.id.backgroundtask_file_status);
            FileSizeSpeed = (TextView) itemView.findViewById(R.id.backgroundtask_file_size_speed);
            FileDate = (TextView) itemView.findViewById(R.id.backgroundtask_file_date);
            FileStartStopButton = (ImageView) itemView.findViewById(R.id.backgroundtask_file_start_stop_button);
            FileRestartButton = (ImageView) itemView.findViewById(R.id.backgroundtask_file_restart_button);
        }



    }
}
