// Stand-in for ImageSelector (com.donkingliang.imageselector)'s picker screen: it has no UI of its
// own. It opens the system picker (ACTION_GET_CONTENT, image/*, several images unless "single"),
// copies each chosen image into getCacheDir() and finishes with RESULT_OK and
// ImageSelector.SELECT_RESULT = ArrayList of those file paths; RESULT_CANCELED when nothing was
// chosen, no picker exists, or no image could be read. Must be declared in the app's manifest.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads only the single flag from its intent and ignores the camera, crop and preview extras,
 * which the library's picker acts on.
 */
public class ImageSelectorActivity extends Activity {

    private static final String TAG = "ImageSelectorActivity";
    private static final int REQUEST_PICK = 1;

    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        single = getIntent().getBooleanExtra(ImageSelector.EXTRA_SINGLE, false);
        if (savedInstanceState != null) {
            return; // the picker was already started before a re-creation
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (!single) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no image picker", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            for (Uri uri : chosenUris(data)) {
                String path = copyToCache(uri, paths.size());
                if (path != null) {
                    paths.add(path);
                }
                if (single && !paths.isEmpty()) {
                    break;
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        }
        finish();
    }

    private static List<Uri> chosenUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** Copies the image behind uri into the cache dir; returns the file's path, or null. */
    private String copyToCache(Uri uri, int index) {
        String extension = null;
        String type = getContentResolver().getType(uri);
        if (type != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        if (extension == null || extension.isEmpty()) {
            extension = "jpg";
        }
        File dir = new File(getCacheDir(), "image_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return null;
        }
        File out = new File(dir, "select_" + System.currentTimeMillis() + "_" + index + "." + extension);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri, e);
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }
}
