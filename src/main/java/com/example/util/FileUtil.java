/*
 * Copies the content behind a Uri into a temporary cache file and builds the intents used to pick
 * or capture a photo. The static copy path resolves an extension from the resolver's MIME type or
 * the Uri path, then streams the bytes into a temp file whose path is returned. The instance path
 * first normalizes accepted types, turning dot-extensions into MIME types. When images are
 * accepted, it adds a camera intent whose output Uri comes from a given path or a newly created
 * file, and offers it in a chooser beside an ACTION_GET_CONTENT intent.
 */
package com.example.util;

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
     * Wildcard type; it is the fallback when no types are given and the exact marker that
     * acceptsAny looks for.
     */
    final String DEFAULT_MIME_TYPES = "*/*";

    public FileUtil() {
    }

    // Extension with leading dot for the given Uri, ".jpg" when it can't be determined
    private static String getImageExtension(Context context, Uri uri) {

        String ext = null;
        try {
            String path = uri.getPath();
            String scheme = uri.getScheme();
            // Content Uris are mapped from the resolver's MIME type to an extension. Other schemes
            // take the extension from the path. A null scheme throws here and, like any failure,
            // ends in the jpg default.
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = context.getContentResolver();
                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
            } else {
                // The path is rebuilt as a file Uri string so the URL-based lookup can read it,
                // e.g. "/x/a.png" gives "png".
                ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }

        } catch (Exception e) {
            ext = null;
        }
        if (ext == null || ext.isEmpty()) {
            ext = "jpg";
        }
        // e.g. "png" becomes ".png", ready to use as a temp-file suffix.
        ext = "." + ext;
        return ext;
    }


    /**
     * Reads up to 4 KB per pass until read returns -1, writing only count bytes so the last
     * partial chunk is not padded. Neither stream is closed here; the caller owns both.
     */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int count = 0;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * Returns the path of a cache-dir temp file holding the Uri's bytes. It returns null when
     * opening, creating, writing or closing the output fails, or when the resolver returns no
     * stream.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        //1、获取图片格式
        String ext = getImageExtension(context, uri);
        //2、获取File临时文件路径
        boolean isSuccess = false;
        File newFile = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // createTempFile inserts a generated middle part, so names stay unique while keeping
            // the resolved suffix, e.g. ".png".
            newFile = File.createTempFile("sjb", ext, context.getCacheDir());
            // The copy is only scheduled for deletion when the VM exits; until then it stays in
            // the cache dir.
            newFile.deleteOnExit();
            //3、写文件
            out = new FileOutputStream(newFile);
            // With no input stream, isSuccess stays false, so null is returned even though an
            // empty file was created.
            if (in != null) {
                isSuccess = true;
                copy(in, out);
            }
        } catch (IOException e) {
            isSuccess = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            // A failed input close is ignored because the bytes are already written. A failed
            // output close clears success, since buffered data may not have reached the file.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                isSuccess = false;
            }
        }
        // isSuccess is set only after newFile exists, so getPath is never reached with a null
        // file.
        return isSuccess ? newFile.getPath() : null;
    }

    /**
     * e.g. {".png"} converts to "image/png" and gives true; {".pdf"} gives "application/pdf" and
     * false. The match on "image" is case-sensitive.
     */
    private Boolean acceptsImages(String[] types) {
        String[] mimeTypes = getAcceptedMimeType(types);
        return acceptsAny(types) || arrayContainsString(mimeTypes, "image");
    }

    @NonNull
    private String[] getAcceptedMimeType(String[] types) {
        if (isArrayEmpty(types)) {
            return new String[] {DEFAULT_MIME_TYPES};
        }
        String[] mimeTypes = new String[types.length];
        for (int i=0;i < types.length;i++) {
            String t = types[i];
            // convert file extensions to mime type
            if (t.matches("\\.\\w+")) {
                // An unknown extension maps to null, leaving a null entry that arrayContainsString
                // skips.
                t = getMimeTypeFromExtension(t.replace(".", ""));
            }
            mimeTypes[i] = t;
        }
        return mimeTypes;
    }

    @Nullable
    private String getMimeTypeFromExtension(String extension) {
        String type = null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private Boolean arrayContainsString(String[] array, String pattern) {
        for (String content : array) {
            if (content != null && content.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    private Boolean acceptsAny(String[] types) {
        if (isArrayEmpty(types)) {
            return true;
        } else {
            for (String type : types) {
                if (type.equals(DEFAULT_MIME_TYPES)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Boolean isArrayEmpty(String[] arr) {
        // an array holding a single empty string also counts as empty
        return arr.length == 0 || (arr.length == 1 && arr[0].length() == 0);
    }


    /**
     * Create a chooser intent to select the source to get image from.<br/>
     * The source can be the camera (ACTION_IMAGE_CAPTURE) or content providers (ACTION_GET_CONTENT).<br/>
     * The camera intent is only added when the accepted types include images.
     */

    public Intent startPhotoPickerIntent(String[] mimeTypes,
                                         Activity activity,
                                         String output,
                                         boolean capture) {

        // Holds the extra intents shown ahead of the resolved targets; it stays empty when images
        // are not accepted.
        ArrayList allIntents = new ArrayList();
        if (acceptsImages(mimeTypes)) {
            Intent photoIntent = getPhotoIntent(activity,output);
            allIntents.add(photoIntent);
        }
        // Create a chooser from the main Intent
        Intent combinedIntent = getFileChooserIntent(mimeTypes,capture);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, combinedIntent);

        // The grant flags sit on the chooser itself alongside the wrapped content intent.
        chooserIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // EXTRA_INITIAL_INTENTS needs a Parcelable array, so the raw list is converted with an
        // array of matching size.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    private Intent getFileChooserIntent(String[] mimeTypes,boolean capture ) {
        Intent result =  new Intent(Intent.ACTION_GET_CONTENT);
        result.addCategory(Intent.CATEGORY_OPENABLE);
        result.setType(DEFAULT_MIME_TYPES);
        result.putExtra(Intent.EXTRA_MIME_TYPES,getAcceptedMimeType(mimeTypes));
        result.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, capture);
        return result;

    }

    /**
     * Single-type form: an empty string counts as accepting images, and the check is
     * case-insensitive, e.g. ".JPG" maps through the extension lookup.
     */
    private Boolean acceptsImages(String types) {
        String mimeType = types;
        String matcher = "\\.\\w+";
        if (types.matches(matcher)){
            mimeType = getMimeTypeFromExtension(types.replace(".", ""));
        }
        return mimeType.isEmpty() || mimeType.toLowerCase().contains("image");
    }




    /**
     * Create an image capture intent with a file output uri as file name for the photo.
     *
     * @param activity the activity used to resolve the file provider.
     * @param path     the output file path, or an empty string to create a new file.
     * @return the intent to launch.
     */
    @NonNull
    private Intent getPhotoIntent(Activity activity, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = getOutputUri(MediaStore.ACTION_IMAGE_CAPTURE,activity,path);
        // Logs the output Uri at error level, including when it is null.
        Log.e("fileUtil","uri:"+output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /**
     * Null when the output file can't be made; the camera then gets no output Uri.
     */
    @Nullable
    private Uri getOutputUri(String captureType,Activity activity, String path) {
        Uri outputFileUri = null;
        File file;
        try {
            // An empty path makes a fresh file. Any other path is used as given and need not exist
            // yet.
            if(path.equals("")) {
                file = getCapturedFile(captureType,activity);
            } else {
                file = new File(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Below API 23 a raw file Uri is handed out. From 23 on, a content Uri is built with
        // authority package name plus ".fileProvider", which must match a declared FileProvider or
        // getUriForFile throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            outputFileUri = Uri.fromFile(file);
        } else {
            String packageName = activity.getApplicationContext().getPackageName();
            outputFileUri = FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileProvider", file);
        }

        return outputFileUri;
    }
    /**
     * Only type 0 yields a path; any other type returns "". Below API 23 the name is e.g.
     * "image-12345.jpg" in the public Pictures dir and no file is created. From 23 on, an empty
     * file is created in app external storage, and failure gives "".
     */
    public static String getFilePath(int type, Context context){
        String strPath = "";

        if(type == 0){
            String pathDir = Environment.DIRECTORY_PICTURES;
            String strSuffix = ".jpg";
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                File pictureFolder = Environment.getExternalStoragePublicDirectory(pathDir);
                String tempFile = String.format("%s-%d%s", "image", System.currentTimeMillis(), strSuffix);
                File file = new File(pictureFolder, tempFile);
                strPath = file.getPath();
            } else {
                try {
                    File file =  File.createTempFile("image", strSuffix, context.getApplicationContext().getExternalFilesDir(null));
                    strPath = file.getPath();
                } catch (Exception ex) {
                    strPath = "";
                }

            }
        }
        return strPath;
    }

    /**
     * Images get Pictures, "image" and ".jpg"; videos get Movies, "video" and ".mp4". Below API 23
     * only a timestamped path is built. From 23 on, the file is created, and an IOException
     * propagates to getOutputUri, which then returns null.
     */
    private File getCapturedFile( String captureType,Activity activity) throws IOException {
        String pathDir = "";
        String tempFile = "";
        String ext = "";
        if(captureType.equals(MediaStore.ACTION_IMAGE_CAPTURE)){
            pathDir = Environment.DIRECTORY_PICTURES;
            tempFile = "image";
            ext = ".jpg";
        } else if(captureType.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
            pathDir = Environment.DIRECTORY_MOVIES;
            tempFile = "video";
            ext = ".mp4";
        }
        File file = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            File pictureFolder = Environment.getExternalStoragePublicDirectory(pathDir);
            tempFile = String.format("%s-%d%s", tempFile, System.currentTimeMillis(), ext);
            file = new File(pictureFolder, tempFile);
        } else {
            file = File.createTempFile(tempFile, ext, activity.getApplicationContext().getExternalFilesDir(null));
        }
        return file;
    }

    private Intent getFileChooserIntent(String types) {
        String type = types;
        String mimeType = DEFAULT_MIME_TYPES;
        if (!type.isEmpty()) {
            mimeType = type;
        }
        String matcher = "\\.\\w+";
        if (type.matches(matcher)) {
            mimeType = getMimeTypeFromExtension(type.replace(".", ""));
        }
        Intent result = new Intent(Intent.ACTION_GET_CONTENT);
        result.addCategory(Intent.CATEGORY_OPENABLE);
        result.setType(mimeType);
        return result;
    }



}
