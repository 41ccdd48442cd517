/*
 * Builds the page once in onCreate from a Search handed over beforehand. It fills in the name,
 * loads the thumbnail with Glide and falls back to an extension icon, then adds rows in a fixed
 * order (path, size, modified, then metadata) through addRow, which formats each value and
 * inflates one row layout.
 */
package com.zendavel.qsirch.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.models.SearchMetadataAll;
import com.zendavel.qsirch.preview.MimeTypes;
import com.zendavel.qsirch.util.GlideApp;
import com.zendavel.qsirch.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The detail page of a found file: its thumbnail, name, path, size, modified date and one row per
 * metadata entry the search service sent. The Search is handed over by setSearch before the page
 * starts; the extras say how to build the thumbnail URL (single NAS: thumbnailUrl + thumbnail +
 * authToken; several NAS: the thumbnail as given).
 */
public class DetailPageActivity extends BaseActivity {
    /**
     * A static hand-off shared by every instance: each page reads the last Search set.
     */
    private static Search sSearch;

    public static void setSearch(Search search) {
        sSearch = search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page);
        setDisplayHomeAsUpEnabled(true);
        initToolbar();
        setToolbarTitle(getString(R.string.details));
        Search search = sSearch;
        // If no Search was set, the page finishes before any view is filled.
        if (search == null) {
            finish();
            return;
        }
        // The extension is appended only when present; for example, "report" with "pdf" gives
        // "report.pdf", and with an empty extension just "report".
        String name = search.getExtension() == null || search.getExtension().isEmpty()
                ? search.getName() : search.getName() + "." + search.getExtension();
        ((TextView) findViewById(R.id.more_details_filename)).setText(name);

        ImageView imageView = findViewById(R.id.more_details_image);
        String thumbnail = search.getActions() == null ? null : search.getActions().getThumbnail();
        if (thumbnail != null && !thumbnail.isEmpty()) {
            if (getIntent().getBooleanExtra("isSingleNAS", false))
                thumbnail = getIntent().getStringExtra("thumbnailUrl") + thumbnail + getIntent().getStringExtra("authToken");
            // If the load fails, Glide shows the icon for the file's extension, the same one used
            // when there is no thumbnail.
            GlideApp.with(this).load(thumbnail).error(MimeTypes.getIconForExt(search.getExtension())).into(imageView);
        } else {
            imageView.setImageResource(MimeTypes.getIconForExt(search.getExtension()));
        }

        LinearLayout items = findViewById(R.id.more_details_items_layout);
        String path = search.getPath();
        // Prefixed with the NAS's display model name when the result has a session, adding a slash
        // only if the path lacks one; for example, "Public/a.txt" becomes the model name +
        // "/Public/a.txt".
        if (search.getQclSession() != null && path != null && !path.isEmpty())
            path = search.getQclSession().getServer().getDisplayModelName() + (path.startsWith("/") ? "" : "/") + path;
        // A null or empty path, with or without a session, shows as "--".
        addRow(items, getString(R.string.file_detail_path), path == null || path.isEmpty() ? "--" : path);
        // Size as Android's Formatter renders it for this context's locale.
        addRow(items, getString(R.string.str_file_size), Formatter.formatFileSize(this, search.getSize()));
        addRow(items, getString(R.string.str_sort_by_modified), search.getModified());
        if (search.getMetadata() != null && search.getMetadata().getAll() != null) {
            for (SearchMetadataAll all : search.getMetadata().getAll()) {
                // Keys with no matching text resource (id 0) and null values are skipped, so
                // unknown metadata never gets a row.
                int title = StringUtils.getTextIdFromKey(this, all.getKey());
                if (title != 0 && all.getValue() != null)
                    addRow(items, getString(title), all.getValue());
            }
        }
    }

    /** One title/value row: "true"/"false" read as on/off, numbers with at most one decimal, lists joined. */
    private void addRow(LinearLayout items, String title, Object data) {
        // Doubles keep at most one decimal, so 3.14159 shows as "3.1" and 2.0 as "2"; a List [a,
        // b] shows as "a, b"; anything else goes through String.valueOf.
        String value = data instanceof Double ? new DecimalFormat("#.#").format(data)
                : data instanceof List ? TextUtils.join(", ", (List<?>) data) : String.valueOf(data);
        // Inflated without attaching so the parent's layout params apply, then added explicitly at
        // the end.
        View row = LayoutInflater.from(this).inflate(R.layout.file_moredetails_items_v2, items, false);
        ((TextView) row.findViewById(R.id.more_details_title)).setText(title);
        ((TextView) row.findViewById(R.id.more_details_value)).setText(
                "true".equals(value) ? getString(R.string.str_on) : "false".equals(value) ? getString(R.string.str_off) : value);
        items.addView(row);
    }
}
