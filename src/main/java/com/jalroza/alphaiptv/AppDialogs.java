/*
 * Builds and shows light-themed AlertDialogs: a plain message with a single Cancel button, or a
 * confirmation whose OK and Cancel actions come from the caller. An exception thrown while
 * building or showing the dialog is logged under APPLICATION_UTIL and does not reach the caller,
 * so no dialog appears in that case.
 */
package com.jalroza.alphaiptv;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

/**
 * Helper functions for creating some standard dialogs in the app.
 */

public class AppDialogs
{
    /**
     * The only button is a negative one, and it just dismisses the dialog.
     */
    public static void showMessageDialog(Context context, String title, String message)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);

            builder.setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();

        }
        catch (Exception e)
        {
            Log.e("APPLICATION_UTIL", e.getMessage());
        }
    }


    /**
     * pListener runs for OK and nListener for Cancel, with both labels taken from string
     * resources. AlertDialog closes itself after either button, so the listeners do not need to
     * dismiss it.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener pListener, DialogInterface.OnClickListener nListener)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);

            builder.setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.txt_cancel, nListener)
                    .setPositiveButton(R.string.txt_ok, pListener);

            builder.create().show();

        }
        catch (Exception e)
        {
            Log.e("APPLICATION_UTIL", e.getMessage());
        }
    }
}
