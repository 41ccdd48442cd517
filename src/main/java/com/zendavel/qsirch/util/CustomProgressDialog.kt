/*
 * Shows a small modal loading dialog with an animated spinner and lets the caller handle the back
 * key. show builds a FullScreenLoadingDialog, sets whether it can be cancelled and attaches a key
 * listener. It then displays the dialog and sizes its window to wrap its content. dismiss closes
 * the dialog and clears both the dialog reference and the back handler.
 */
package com.zendavel.qsirch.util

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zendavel.qsirch.R

class CustomProgressDialog {
    var dialog: Dialog? = null
    /**
     * Returns true to consume the back release. A null handler or a false result lets the dialog's
     * normal back handling proceed, which cancels it when cancelable is true.
     */
    var onBack: (() -> Boolean)? = null

    fun show(ctx: Context, cancelable: Boolean = true, onBack: (() -> Boolean)? = null) {
        this.onBack = onBack
        val dlg = FullScreenLoadingDialog(ctx)
        dlg.setCancelable(cancelable)
        dlg.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                // Uses the handler passed to this call, captured by the lambda.
                return@setOnKeyListener onBack?.invoke() ?: false
            }
            return@setOnKeyListener false
        }
        dlg.show()
        // Runs after show, when the window and its attributes exist.
        showFullScreenDialog(dlg)
        dialog = dlg
    }

    fun show(ctx: Context, cancelable: Boolean = true) {
        this.onBack = this.onBack
        val dlg = FullScreenLoadingDialog(ctx)
        dlg.setCancelable(cancelable)
        dlg.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                // Reads the field when the key arrives, so a handler assigned after show still
                // takes effect.
                return@setOnKeyListener this.onBack?.invoke() ?: false
            }
            return@setOnKeyListener false
        }
        dlg.show()
        showFullScreenDialog(dlg)
        dialog = dlg
    }

    fun showFullScreenDialog(dialog: FullScreenLoadingDialog) {
        val params = WindowManager.LayoutParams()
        // Copies the current attributes so only the width and height change.
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = params
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        // Clears the handler too, so a later show without one does not reuse it.
        onBack = null
    }

    fun isShowing(): Boolean {
        return dialog != null && dialog?.isShowing == true
    }

    class FullScreenLoadingDialog(ctx: Context) : Dialog(ctx) {
        init {
            val view = LayoutInflater.from(ctx)
                .inflate(R.layout.base_loading_progress, null, false)
            val animationIcon = view.findViewById<ImageView>(R.id.progressBar)
            // Starts the spinner whether the layout gives a compat or a platform animated vector.
            // Any other drawable stays still.
            when (animationIcon.drawable) {
                is AnimatedVectorDrawableCompat -> {
                    val animation = animationIcon.drawable as AnimatedVectorDrawableCompat
                    animation.start()
                }
                is AnimatedVectorDrawable -> {
                    val animation = animationIcon.drawable as AnimatedVectorDrawable
                    animation.start()
                }
            }
            setContentView(
                view
            )
        }
    }

}
