package com.example.sjb_dispatcher.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtil {

    /**
     * For a content Uri the extension comes from the MIME type the ContentResolver reports, so a
     * type of "image/png" gives ".png". For any other scheme it is read from the path. A null
     * scheme throws inside the try and is swallowed.
     */
    private static String getImageExtension(Context context, Uri imageUri) {
        String extension = null;
        try {
            String imagePath = imageUri.getPath();
            if (imageUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(imageUri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imagePath)).toString());
            }
        } catch (Exception e) {
        }

        // Covers an unknown MIME type, a path with no extension, and any swallowed exception, so
        // the result is never just ".".
        if (extension == null || extension.isEmpty()) {
            extension = "jpg";
        }
        return "." + extension;
    }

    /**
     * Returns the path of a fresh cache copy, or null if opening, copying or closing the output
     * failed. The copied file keeps the source's extension, so the name looks like
     * "sjb<digits>.png".
     */
    public static String getPathFromUri(Context ctx, Uri uri)
    {
        InputStream inputStream = null;
        File tmpFile = null;
        String filePath = null;
        OutputStream out = null;
        boolean copyFile = false;
        try {
            String ext = getImageExtension(ctx, uri);
            inputStream = ctx.getContentResolver().openInputStream(uri);

            /*
            * Create a temp file to copy image file
            * */
            tmpFile = File.createTempFile("sjb", ext, ctx.getCacheDir());
            tmpFile.deleteOnExit();

            /*
            * Copy input stream to tmp file
            * */
            out = new FileOutputStream(tmpFile);
            // openInputStream may return null; copyFile then stays false, so null is returned even
            // though an empty temp file was created.
            if (inputStream != null) {
                copy(inputStream, out);
                copyFile = true;
            }

        } catch (IOException ignored) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // an unflushed copy is not usable
                    copyFile = false;
                }
            }
            // A path is reported only when the copy finished and the output stream closed without
            // error.
            if (copyFile && tmpFile != null) {
                filePath = tmpFile.getPath();
            }
        }
        return filePath;
    }

    /*
    * Basic copy of input stream to output stream
    * */
    private static void copy(InputStream input, OutputStream output) throws IOException
    {
        // Reads in 4 KB chunks and writes only the n bytes each read filled. A 10000-byte stream
        // goes out as 4096, 4096 and 1808 bytes.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        output.flush();
    }

    final String DEFAULT_MIME_TYPES = "*/*";

    /**
     * The file picker is the chooser's main target. The camera Intent appears as an extra choice
     * only when images are accepted. An empty filePath makes a new capture file; any other value
     * is used as the camera's output path. mimeTypes and its elements must be non-null.
     */
    public Intent startPhotoPickerIntent(String[] mimeTypes, Activity activity, String filePath){
        Intent photoIntent = null;

        ArrayList<Parcelable> intentList = new ArrayList<Parcelable>();
        if(acceptsImages(mimeTypes)){
            photoIntent = getPhotoIntent(activity, filePath);
            intentList.add(photoIntent);
        }

        // Single selection only; the false is passed as EXTRA_ALLOW_MULTIPLE.
        Intent fileIntent = getFileChooserIntent(mimeTypes, false);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        return chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
    }
    @NonNull
    private Intent getFileChooserIntent(String[] mimeTypes, boolean allowMultipleFiles) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(DEFAULT_MIME_TYPES);
        // An extension whose MIME type is unknown ends up as a null entry in the extras array.
        mimeTypes = getAcceptedMimeType(mimeTypes);
        i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultipleFiles);

        return i;
    }

    @Nullable
    private Boolean acceptsImages(String[] mimeTypes){
        String[] newMimeTypes = getAcceptedMimeType(mimeTypes);
        return acceptsAny(mimeTypes) || arrayContainsString(newMimeTypes, "image");
    }
    @NonNull
    private String[] getAcceptedMimeType(String[] types){

        if(isArrayEmpty(types)){
            return new String[]{DEFAULT_MIME_TYPES};
        }else{
            String[] newMimeTypes = new String[types.length];

            for (int i = 0; i < types.length; i++) {
                final String t = types[i];
                if(t.matches("\\.\\w+")){
                    final String mimeType = getMimeTypeFromExtension(t.replace(".", ""));
                    newMimeTypes[i] = mimeType;
                }else{
                    newMimeTypes[i] = t;
                }
            }

            return newMimeTypes;
        }
    }
    @Nullable
    private String getMimeTypeFromExtension(String extension){
        String type = null;
        if(extension != null){
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }
    @NonNull
    private Boolean arrayContainsString(String[] array, String pattern) {
        for (String content : array) if (content != null && content.contains(pattern)) return true;
        return false;
    }

    @NonNull
    private Boolean acceptsAny(String[] types){
        if(isArrayEmpty(types)){
            return true;
        }else{
            for (String type : types) {
                if (type.equals(DEFAULT_MIME_TYPES)) {
                    return true;
                }
            }

            return false;
        }
    }
    @NonNull
    private Boolean isArrayEmpty(String[] arr){
        // an array with a single empty string element counts as empty too,
        // i.e. <input type="file" /> without any "accept" attr
        return arr.length == 0 || (arr.length == 1 && arr[0].length() == 0);
    }

    @Nullable
    private Boolean acceptsImages(String mimeType){
        if(mimeType.matches("\\.\\w+")){
            mimeType = getMimeTypeFromExtension(mimeType.replace(".", ""));
        }

        return mimeType.isEmpty() || mimeType.toLowerCase().contains("image");
    }





    @Nullable
    private Intent getPhotoIntent(Activity activity, String filePath){
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputFileUri = getOutputUri(MediaStore.ACTION_IMAGE_CAPTURE, activity, filePath);
        Log.e("fileUtil","uri:"+outputFileUri);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        return i;
    }

    /**
     * Null when the output file can't be made; the camera then gets no output Uri.
     */
    @Nullable
    private Uri getOutputUri(String intentType, Activity activity, String filePath) {
        File capturedFile = null;

        try {
            if(filePath.equals("")) {
                capturedFile = getCapturedFile(intentType,activity);
            }else{
                capturedFile = new File(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for that authority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Uri.fromFile(capturedFile);
        } else {
            String packageName = activity.getApplicationContext().getPackageName();
            return FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileProvider", capturedFile);
        }
    }

    /**
     * Only type 0 yields a path; any other type returns "". Before M the path is
     * "image-<millis>.jpg" in the public Pictures folder, and no file is created. From M on, an
     * empty temp file is created and its path returned; if that fails, "" comes back.
     */
    public static String getFilePath(int type,Context context) {
        String filePath = "";
        if (type == 0) {
            String fileName = "";
            String dirType = Environment.DIRECTORY_PICTURES;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                fileName = "image" + "-" + System.currentTimeMillis() + ".jpg";
                filePath = new File(Environment.getExternalStoragePublicDirectory(dirType), fileName).getPath();
            } else {
                try {
                    File capturedFile = File.createTempFile("image", ".jpg", context.getApplicationContext().getExternalFilesDir(null));
                    filePath = capturedFile.getPath();
                } catch (Exception e) {}
            }
        }

        return filePath;
    }

    /**
     * For an action other than image or video capture, prefix stays "". File.createTempFile then
     * throws IllegalArgumentException, because it needs at least three prefix characters. Before M
     * the File is only named, not created.
     */
    private File getCapturedFile(String intentType,Activity activity) throws IOException {
        // Create the file where the photo should go
        String prefix = "";
        String suffix = "";
        String dirType = "";

        if (intentType.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            prefix = "image";
            suffix = ".jpg";
            dirType = Environment.DIRECTORY_PICTURES;
        } else if (intentType.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
            prefix = "video";
            suffix = ".mp4";
            dirType = Environment.DIRECTORY_MOVIES;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            File storageDir = Environment.getExternalStoragePublicDirectory(dirType);
            String filename = prefix + "-" + System.currentTimeMillis() + suffix;
            return new File(storageDir, filename);
        } else {
            // If getExternalFilesDir returns null, createTempFile falls back to the system temp
            // directory.
            return File.createTempFile(prefix, suffix, activity.getApplicationContext().getExternalFilesDir(null));
        }
    }

    @NonNull
    private Intent getFileChooserIntent(String mimeType) {
        if(mimeType.isEmpty()){
            mimeType = DEFAULT_MIME_TYPES;
        }else if(mimeType.matches("\\.\\w+")){
            mimeType = getMimeTypeFromExtension(mimeType.replace(".", ""));
        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mimeType);

        return i;
    }

}
