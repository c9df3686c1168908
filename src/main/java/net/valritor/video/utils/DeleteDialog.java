/*
 * Shows a two-button confirm dialog and calls the given listener only when the positive button is
 * pressed. A constructor stores the title, the listener and the button labels read from string
 * resources. show then builds and displays a fresh dialog from these, and dismiss closes the last
 * one shown.
 */
package net.valritor.video.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import net.valritor.video.R;

public class DeleteDialog implements DialogInterface.OnClickListener{
    private  Context context;
    private  String dialogTitle;
    private  AlertDialog.Builder builder;
    private  AlertDialog dialog;
    private  OnDeleteListener deleteListener;
    /**
     * Used as the dialog title; the first constructor fills it with the stock delete question, the
     * second and third with the caller's title.
     */
    private String is_delete;
    private String tpl_ok;
    private String tpl_cancel;
    private String message;

    public DeleteDialog(Context context, OnDeleteListener delete) {
        this.builder = new AlertDialog.Builder(context);
        this.deleteListener = delete;
        is_delete = context.getString(R.string.are_you_del);
        tpl_ok = context.getString(R.string.ok_);
        tpl_cancel = context.getString(R.string.cancel);
    }

    public DeleteDialog(Context context, OnDeleteListener delete, String title) {
        this.builder = new AlertDialog.Builder(context);
        this.deleteListener = delete;
        this.is_delete = title;
        tpl_ok = context.getString(R.string.ok_);
        tpl_cancel = context.getString(R.string.cancel);
    }

    /**
     * Same as the constructor above, with the title and listener arguments swapped.
     */
    public DeleteDialog(Context context,String title, OnDeleteListener delete) {
        this.builder = new AlertDialog.Builder(context);
        this.deleteListener = delete;
        this.is_delete = title;
        tpl_ok = context.getString(R.string.ok_);
        tpl_cancel = context.getString(R.string.cancel);
    }

    public DeleteDialog( OnDeleteListener delete) {
        this.builder = new AlertDialog.Builder(context);
        this.deleteListener = delete;
        this.is_delete = dialogTitle;
        this.message = message;
        tpl_ok = context.getString(R.string.ok_);
        tpl_cancel = context.getString(R.string.cancel);
    }

    public void show() {

        builder.setTitle(is_delete);

        // The message line appears only when message is non-empty.
        if(!TextUtils.isEmpty(message)){
            builder.setMessage(message);
        }

        builder.setPositiveButton(tpl_ok, this);
        builder.setNegativeButton(tpl_cancel, this);
        // Each call creates a new dialog from the same builder and replaces the reference that
        // dismiss uses.
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Needs show to have run first, since dialog is only assigned there.
     */
    public void dismiss() {
        dialog.dismiss();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // The negative button and any other button fall through without calling the listener.
            case DialogInterface.BUTTON_POSITIVE:
                deleteListener.delete();
                break;
            default:
                break;
        }
    }

    public interface OnDeleteListener {
        void delete();
    }
}
