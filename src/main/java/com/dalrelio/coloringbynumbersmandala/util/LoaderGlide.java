/*
 * Chooses one image source per picture and hands it to Glide, and lists the saved miniatures. Both
 * methods read the same folder under FileUtil.getSaveMinDir, whose file names equal the pictures'
 * pic_mName, so a picture counts as started once its miniature exists there. An optional ILoad
 * hears Glide's success or failure for each request.
 */
package com.dalrelio.coloringbynumbersmandala.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.utils.FileUtil;
import com.dalrelio.coloringbynumbersmandala.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads picture thumbnails into the grid: the saved progress miniature when the picture was
 * coloured before, else the miniature from the assets (offline) or from the content server.
 */
public class LoaderGlide {

    /**
     * The folder under the app's files where the colouring screen saves progress miniatures.
     */
    private static final String SAVE_MIN_DIR = "online_bitmaps";

    public interface ILoad {
        void onLoadFailed();

        void onResourceReady();
    }

    private final Context context;
    /**
     * Null when built with the one-argument constructor; the listener then skips the callbacks.
     */
    private ILoad iLoad;

    public LoaderGlide(Context context) {
        this.context = context;
    }

    public LoaderGlide(Context context, ILoad iLoad) {
        this.context = context;
        this.iLoad = iLoad;
    }

    /**
     * The names of the saved miniatures, which equal the pictures' pic_mName, newest first.
     */
    public ArrayList<String> loadListOfSaveImages() {
        // listFiles gives null when the folder is missing or unreadable; the method then returns
        // an empty list.
        File[] files = FileUtil.getSaveMinDir(context, SAVE_MIN_DIR).listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (files != null) {
            // Descending by modification time: a file changed at 200 sorts before one changed at
            // 100.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * Uses the context passed in, not the field, both for Glide and for the folder.
     */
    public void loadBitmapToImageSelection(Context context, ImageModel imageModel, ImageView imageView) {
        // This file's lastModified also keys the cache below; for a missing file it is 0, so every
        // never-saved picture keeps one constant key.
        File saved = new File(FileUtil.getSaveMinDir(context, SAVE_MIN_DIR), imageModel.getPic_mName());
        Object source;
        // The saved miniature wins over both other sources; an online picture's address is the
        // current API base followed by its pic_mName.
        if (saved.exists()) {
            source = saved;
        } else if (imageModel.isOnline()) {
            source = MyApplication.getInstance().getCurrentApi() + imageModel.getPic_mName();
        } else {
            source = "file:///android_asset/" + FileUtil.assetPath(imageModel.getPic_mName());
        }
        // The saved miniature changes on every pause, so its date keys Glide's caches.
        Glide.with(context)
                .load(source)
                .signature(new ObjectKey(saved.lastModified()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (iLoad != null) {
                            iLoad.onLoadFailed();
                        }
                        // Returning false lets Glide go on to put its error result into the view
                        // as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (iLoad != null) {
                            iLoad.onResourceReady();
                        }
                        // With false, Glide still sets the drawable into the view.
                        return false;
                    }
                })
                .into(imageView);
    }
}
