/*
 * Fills an image view with an icon or preview for a local file, chosen by the file's MIME type.
 * For media types, getFileIcon either shows a static media icon or loads a thumbnail, cover art or
 * video frame, depending on the kind. For other types it falls back to loadFromRes, which picks a
 * folder icon or an icon for the file extension.
 */
package com.zendavel.qsirch.preview

import androidx.appcompat.widget.AppCompatImageView

import com.zendavel.qsirch.R
import com.zendavel.qsirch.util.DisplayImageHelper
import com.zendavel.qsirch.util.SimpleUtils
import com.zendavel.qsirch.util.UIUtils

import java.io.File

import kotlin.jvm.JvmStatic

object IconPreview {

    @JvmStatic
    fun getFileIcon(file: File?, icon: AppCompatImageView, showIconInImage: Boolean) {
        val mimeTypes = MimeTypes.getMimeTypeByFile(file)
        if (MimeTypes.isMediaByMimeType(mimeTypes)) {
            // When true, even images and videos get the static type icon instead of a loaded
            // preview.
            if (showIconInImage) {
                icon.setImageResource(MimeTypes.getMediaIconForMimeType(mimeTypes))
            } else if (mimeTypes.contains("image")) {
                DisplayImageHelper.getInstance()
                    .displayOfflineImage(file, R.drawable.ic_filetype_image, icon)
            } else if (mimeTypes.contains("audio")) {
                UIUtils.setCoverBitmapFromPath(file?.path, icon)
            } else if (mimeTypes.contains("video")) {
                DisplayImageHelper.getInstance()
                    .displayOfflineImage(file, R.drawable.ic_filetype_video, icon)
            }
        } else {
            loadFromRes(file, icon)
        }
    }

    private fun loadFromRes(file: File?, icon: AppCompatImageView) {
        // A null file, or a path that is neither a directory nor a regular file (for example one
        // that no longer exists), leaves the icon untouched.
        if (file != null && file.isDirectory) {
            icon.setImageResource(R.drawable.ic_filetype_folder)
        } else if (file != null && file.isFile) {
            val ext: String = SimpleUtils.getExtension(file.name)
            icon.setImageResource(MimeTypes.getIconForExt(ext))
        }
    }
}
