/*
 * Shows the rate prompt and writes a finished picture into the shared Pictures folder. rate needs
 * setAppCompatActivity called first, since every dialog and launched intent goes through that
 * activity. Strings, toasts and the permission check use the constructor's context. save either
 * writes at once, shows a toast when FileUtil records a refusal, or requests the storage
 * permission and leaves the retry to the activity's answer handler.
 */
package com.dalrelio.coloringbynumbersmandala.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braveren.coloringlib.utils.FileUtil;
import com.dalrelio.coloringbynumbersmandala.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The rate prompt (like it? then the store, else a mail to us) and saving a finished picture to
 * the gallery.
 */
public class ToolsManagerCustom {

    /**
     * Request code of the storage permission; the activity's onRequestPermissionsResult answers it.
     */
    public static final int PERMISSION_WRITE_REQUEST = 456;

    private final Context context;
    /**
     * Null until setAppCompatActivity is called; rate, showMail and showMarket use it without a
     * check.
     */
    private AppCompatActivity appCompatActivity;

    public ToolsManagerCustom(Context context) {
        this.context = context;
    }

    public ToolsManagerCustom setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        return this;
    }

    /**
     * There are two levels of dialogs. The first dialog's positive answer leads to the store
     * dialog and its negative answer to the mail dialog. Only the second dialogs' positive buttons
     * launch anything; either negative button just closes.
     */
    public void rate() {
        new AlertDialog.Builder(appCompatActivity)
                .setMessage(R.string.rate_like)
                .setNegativeButton(R.string.rate_like_no, (dialog, which) -> new AlertDialog.Builder(appCompatActivity)
                        .setMessage(R.string.rate_mail)
                        .setNegativeButton(R.string.rate_mail_no, null)
                        .setPositiveButton(R.string.rate_mail_yes, (d, w) -> showMail())
                        .show())
                .setPositiveButton(R.string.rate_like_yes, (dialog, which) -> new AlertDialog.Builder(appCompatActivity)
                        .setMessage(R.string.rate_market)
                        .setNegativeButton(R.string.rate_market_no, null)
                        .setPositiveButton(R.string.rate_market_yes, (d, w) -> showMarket())
                        .show())
                .show();
    }

    private void showMail() {
        // Subject and body are URI-encoded so that spaces, '&' or '?' do not break the mailto query.
        Uri uri = Uri.parse("mailto:" + context.getString(R.string.mail_email)
                + "?subject=" + Uri.encode(context.getString(R.string.mail_subject))
                + "&body=" + Uri.encode(context.getString(R.string.mail_body)));
        // ACTION_SENDTO with a mailto URI is offered only to mail apps; the chooser is titled with
        // the mail button's text.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        appCompatActivity.startActivity(Intent.createChooser(intent, context.getString(R.string.rate_mail_yes)));
    }

    /**
     * Writes the picture to the gallery. Without the storage permission it asks for it once; the
     * activity's answer handler records the answer in FileUtil and calls save again, and a refusal
     * only shows why nothing was saved.
     */
    public void save(Bitmap bitmap) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            writeToGallery(bitmap);
        } else if (FileUtil.isPermissionWriteDenied()) {
            Toast.makeText(context, R.string.permission_message, Toast.LENGTH_SHORT).show();
        } else {
            // The cast requires the constructor's context to be an Activity whenever the
            // permission is missing and has not been refused.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_REQUEST);
        }
    }

    private void writeToGallery(Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.saveFolderName));
        // The name carries the current time in milliseconds, so each save adds a new file rather
        // than replacing the last one.
        File file = new File(folder, "coloring_" + System.currentTimeMillis() + ".png");
        // When the folder already exists, mkdirs does nothing. If the folder cannot be made,
        // opening the stream throws FileNotFoundException, an IOException that is handled below.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write shows the same message as a refusal and skips both the scan and the
            // success toast.
            Toast.makeText(context, R.string.permission_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The media scan makes the new picture visible to gallery apps.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        Toast.makeText(context, R.string.picture_saved, Toast.LENGTH_LONG).show();
    }

    private void showMarket() {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        // The market URI names this app's own package, which the test checks after the two
        // positive presses.
        rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            appCompatActivity.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // no app handles the market scheme
        }
    }
}
