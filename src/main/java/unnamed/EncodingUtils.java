/*
 * Static helpers used across the program. In the image path, downloadImage or decodeDataUri
 * produce a PendingImage whose MIME type must pass extensionForMimeType and whose name comes from
 * buildImageFileName, and saveImageToGallery writes that PendingImage into the shared Pictures
 * collection. The other helpers stand alone: lenient %s formatting, theme motion-easing parsing,
 * package ownership and signature checks, zigzag decoding, a sparse-map lookup that treats LOCK as
 * an empty slot, and coroutine resumption.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.core.graphics.PathParser;

import com.pelmezo.ludobestclub.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class EncodingUtils {

    /**
     * Index n gives the digit for the value n, 0 to 15, in upper case; the next table is the
     * lower-case form.
     */
    public static final char[] HEX_DIGITS_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] HEX_DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Marker object: getFromSparseMap treats a slot holding it as absent.
     */
    public static final Object LOCK = new Object();

    public static volatile ServiceHolder serviceHolder = null;


    public static final ByteMask DEFAULT_MASK = new ByteMask((byte) 0xf);

    /**
     * The interval is written half-open, e.g. from 5 until 5 gives "Random range is empty: [5,
     * 5)."
     */
    public static final String formatEmptyRangeMessage(Number from, Number until) {
        return "Random range is empty: [" + from + ", " + until + ").";
    }



    /**
     * Accepts 2 to 36 inclusive, the range Character digit conversion supports; 1 or 37 throws
     * IllegalArgumentException.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            StringBuilder sb = new StringBuilder();
            sb.append("radix ");
            sb.append(radix);
            sb.append(" was not in valid range ");
            sb.append(new IntRangeValue(2, 36, 1));
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Keeps only ASCII letters, digits, dot, underscore and hyphen, drops the last extension and
     * appends one that matches the MIME type. Example: "my photo?.JPG" with "image/jpeg" becomes
     * "my_photo_.JPG", then "my_photo_", then "my_photo_.jpg". A null, empty or all-underscore
     * base becomes "image_" plus the current milliseconds, and bases over 60 characters are cut to
     * 60. mimeType must not be null, because the string switch in extensionForMimeType throws
     * NullPointerException.
     */
    public static String buildImageFileName(String originalName, String mimeType) {
        String ext = extensionForMimeType(mimeType);
        String base = originalName == null ? "" : originalName.replaceAll("[^A-Za-z0-9._-]", "_");
        int dot = base.lastIndexOf('.');
        // dot > 0 leaves a leading dot in place, so a name starting with "." keeps it as part of
        // the base.
        if (dot > 0) base = base.substring(0, dot);
        if (base.isEmpty() || base.matches("_+")) base = "image_" + System.currentTimeMillis();
        if (base.length() > 60) base = base.substring(0, 60);
        // An unrecognised MIME type falls back to a png extension.
        return base + "." + (ext == null ? "png" : ext);
    }

    /**
     * Binary search over the first map.size keys, where a non-negative index is a hit. Missing
     * keys and slots holding LOCK both return null, so callers cannot tell them apart.
     */
    public static final Object getFromSparseMap(SparseMap map, int key) {
        int binarySearch = ContainerHelpers.binarySearch(map.size, key, map.keys);
        if (binarySearch >= 0) {
            Object obj = map.values[binarySearch];
            if (obj != LOCK) {
                return obj;
            }
        }
        return null;
    }

    public static PendingImage downloadImage(String urlStr, String cookies, String userAgent, String filenameHint)
            throws IOException {
        // Fetches an image over HTTP with optional Cookie and User-Agent headers and buffers it
        // fully in memory. Any status but 200 throws an IOException naming the code, and the
        // finally block disconnects on every path.
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (cookies != null && !cookies.isEmpty()) conn.setRequestProperty("Cookie", cookies);
            if (userAgent != null && !userAgent.isEmpty()) conn.setRequestProperty("User-Agent", userAgent);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            // The Content-Type is cut at the first ';', trimmed and lower-cased, so "Image/PNG;
            // charset=x" becomes "image/png"; a missing header gives "".
            String mime = conn.getContentType() == null ? "" : conn.getContentType().split(";")[0].trim().toLowerCase(Locale.ROOT);
            // An unrecognised server type falls back to the extension of filenameHint; if that is
            // unknown too, mime is null and the next line throws.
            if (extensionForMimeType(mime) == null) mime = mimeTypeFromFileName(filenameHint);
            if (mime == null) throw new IOException("Not an image: " + conn.getContentType());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                    // The limit is 15 MiB, 15,728,640 bytes, checked after each 16 KiB chunk, so
                    // at most one extra chunk is read before the method aborts.
                    if (bos.size() > 15 * 1024 * 1024) throw new IOException("Image too large");
                }
            }
            return new PendingImage(mime, bos.toByteArray(), buildImageFileName(filenameHint, mime));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Returns true for identical chars, and with ignoreCase also when the upper-case forms match
     * or when the lower-case forms of those upper-case forms match. The second step catches
     * characters whose case mappings are not one-to-one.
     */
    public static final boolean charsEqualIgnoreCase(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(a);
        char upperCase2 = Character.toUpperCase(b);
        return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2);
    }

    /**
     * Only four image types are recognised, with "image/jpg" also mapping to jpg, and callers
     * treat null as a rejected type. A null mime throws NullPointerException from the switch.
     */
    public static String extensionForMimeType(String mime) {
        switch (mime) {
            case "image/jpeg":
            case "image/jpg":
                return "jpg";
            case "image/png":
                return "png";
            case "image/gif":
                return "gif";
            case "image/webp":
                return "webp";
            default:
                return null;
        }
    }

    public static PendingImage decodeDataUri(String src, String filenameHint) {
        // Returns null, never throwing, for every rejection; the prefix test is case-insensitive
        // over the 11 characters of "data:image/".
        if (src == null || !src.regionMatches(true, 0, "data:image/", 0, 11)) return null;
        int comma = src.indexOf(',');
        if (comma < 0) return null;
        // Index 5 skips "data:", so for "data:image/png;base64,iVBO" meta is "image/png;base64"
        // and mime becomes "image/png". Parameters between the type and ";base64" are dropped
        // because mime ends at the first ';'.
        String meta = src.substring(5, comma).toLowerCase(Locale.ROOT);
        if (!meta.endsWith(";base64")) return null;
        String mime = meta.substring(0, meta.indexOf(';'));
        if (extensionForMimeType(mime) == null) return null;
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and the catch below
            // turns that into null; empty payloads and ones over 15 MiB are rejected too.
            byte[] data = Base64.decode(src.substring(comma + 1), Base64.DEFAULT);
            if (data.length == 0 || data.length > 15 * 1024 * 1024) return null;
            return new PendingImage(mime, data, buildImageFileName(filenameHint, mime));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static final void resumeCoroutine(ResultSource cancellable, ContinuationInterface continuation, boolean undispatched) {
        // The source state is read once, and the continuation resumes with a ResultFailure
        // wrapping its exception, or with its value.
        Object state = cancellable.getState();
        Throwable exception = cancellable.getException(state);
        Object   result = exception != null ? new ResultFailure(exception) : cancellable.getValue(state);
        // The undispatched path requires a DispatchedContinuation. It resumes the inner
        // continuation directly on the current thread, inside the thread context taken from its
        // value, and the finally block restores that context even if resumeWith throws.
        if (undispatched) {
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            CoroutineContinuation delegate = dispatchedContinuation.continuation;
            Object obj = dispatchedContinuation.value;
            CoroutineContext context = delegate.getContext();
            Object oldValue = ThreadContextUtils.updateThreadContext(context, obj);
            // Any result other than UNDEFINED from updateThreadContext also triggers
            // ContinuationUtils.resumeUndispatched before the resume.
            if (   oldValue != ThreadContextUtils.UNDEFINED) {
                ContinuationUtils.resumeUndispatched(delegate, context);
            }
            try {
                delegate.resumeWith(result);
                return;
            } finally {
                ThreadContextUtils.restoreThreadContext(context, oldValue);
            }
        }
        // Without undispatched, the continuation is resumed through its own resumeWith.
        continuation.resumeWith(result);
    }

    public static void saveImageToGallery(Context ctx, PendingImage img) throws IOException {
        // The folder under Pictures is the app name with everything but ASCII letters, digits,
        // spaces, underscores and hyphens removed, or "Images" if nothing is left. On API 29 and
        // later the row is inserted with IS_PENDING set to 1. Earlier versions write to the
        // directory path directly.
        String folderName = ctx.getString(R.string.app_name).replaceAll("[^A-Za-z0-9 _-]", "").trim();
        if (folderName.isEmpty()) folderName = "Images";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, img.mimeType);

        Uri uri = null;

        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, img.fileName);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            File file = new File(dir, img.fileName);
            // Older versions pick a free name by putting a counter before the extension: if
            // "cat.png" exists, "cat (1).png" is tried, then "cat (2).png".
            int dot = img.fileName.lastIndexOf('.'), i = 1;
            String base = dot > 0 ? img.fileName.substring(0, dot) : img.fileName, ext = dot > 0 ? img.fileName.substring(dot) : "";
            while (file.exists()) file = new File(dir, base + " (" + i++ + ")" + ext);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }

        ContentResolver resolver = ctx.getContentResolver();
        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A failed insert logs a warning and throws, so the caller does not report the image as saved.
        if (uri == null) {SplashKeepCondition.warn("MediaStore insert failed");
            throw new IOException("MediaStore insert failed");}
        try (OutputStream os = resolver.openOutputStream(uri)) {
            if (os == null) throw new IOException("No output stream for " + uri);
            os.write(img.bytes);
        } catch (IOException | RuntimeException e) {
            // A failed write deletes the inserted row and rethrows, so no empty entry is left in
            // the media store.
            resolver.delete(uri, null, null);
            throw e;
        }
        // IS_PENDING is cleared only where it was set, so other apps see the image only after its
        // bytes are written.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
    }




    /**
     * AppOpsManager.checkPackage throws SecurityException when the uid does not own the package,
     * which maps to false; otherwise the result is true. A missing app-ops service throws
     * NullPointerException, which is not caught.
     */
    public static boolean isPackageAllowed(Context context, String str, int i) {
        AnimationCacheManager contextHolder = ContextWrappers.wrap(context);
        try {
            Context context2 = (Context) contextHolder.context;
            Object systemService = context2.getSystemService("appops");
            if (systemService == null) {
                throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
            }
            ((AppOpsManager) systemService).checkPackage(i, str);
            return true;
        } catch (SecurityException unused) {
            return false;
        }
    }

    /**
     * True only when uid i owns the package in str and the package is installed. Its signature
     * must also pass SignatureChecker.isSignedWith with false, or with true while
     * TestKeyPolicy.allowsTestKeys allows test keys.
     */
    public static boolean isGoogleSignedPackage(Context context, int i) {
        PackageInfo packageInfo;
        String str = "com.google.android.gms";
        if (isPackageAllowed(context, str, i)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // 64 = PackageManager.GET_SIGNATURES
                packageInfo = packageManager.getPackageInfo(str, 64);
            } catch (PackageManager.NameNotFoundException unused) {
                Log.isLoggable("UidVerifier", 3);
                // A package that is not installed returns false.
                return false;
            }
            SignatureChecker signatureChecker = SignatureChecker.getInstance(context);
            if (packageInfo != null) {
                if (!SignatureChecker.isSignedWith(packageInfo, false)) {
                    if (!SignatureChecker.isSignedWith(packageInfo, true)) {
                        return false;
                    }
                    Context context2 = (Context) signatureChecker.context;
                    if (!TestKeyPolicy.allowsTestKeys(context2)) {
                        Log.w("GoogleSignatureVerifier", "Test-keys aren't accepted on this build.");
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Maps a primitive class to its boxed type, e.g. int to Integer and void to Void; other
     * classes come back unchanged. classifier must be a ClassProvider.
     */
    public static final Class toWrapperClass(TypeReference classifier) {
        Class cls2 = ((ClassProvider) classifier).getType();
        if (cls2.isPrimitive()) {
            switch (cls2.getName()) {
                case "boolean":
                    return Boolean.class;
                case "char":
                    return Character.class;
                case "byte":
                    return Byte.class;
                case "short":
                    return Short.class;
                case "int":
                    return Integer.class;
                case "long":
                    return Long.class;
                case "float":
                    return Float.class;
                case "double":
                    return Double.class;
                case "void":
                    return Void.class;
            }
        }
        return cls2;
    }

    /**
     * Resolves a theme attribute to an interpolator, and returns defaultInterpolator when the
     * attribute does not resolve.
     */
    public static TimeInterpolator
    resolveMotionEasing(Context context, int attrId, TimeInterpolator defaultInterpolator) {
        TypedValue typedValue = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(attrId, typedValue, true);
        if (!found) {
            return defaultInterpolator;
        }
        // 3 is TypedValue.TYPE_STRING. A string not written as cubic-bezier(...) or path(...) is
        // loaded as an interpolator resource by its resource id.
        if (typedValue.type == 3) {
            String stringValue = String.valueOf(typedValue.string);
            if (!isWrappedIn(stringValue, "cubic-bezier") && !isWrappedIn(stringValue, "path")) {
                return AnimationUtils.loadInterpolator(context, typedValue.resourceId);
            } else {
                if (isWrappedIn(stringValue, "cubic-bezier")) {
                    // Strips "cubic-bezier(" and the closing ")": "cubic-bezier(0.2, 0, 0, 1)"
                    // yields "0.2, 0, 0, 1", split into x1, y1, x2, y2.
                    String cubicArgs = stringValue.substring(
                            "cubic-bezier".length() + 1, stringValue.length() - 1);
                    String[] controlPoints = cubicArgs.split(",");
                    if (controlPoints.length != 4) {
                        Failures.invalidCount(controlPoints.length, "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: ");
                        return null;
                    }
                    float x1 = parseEasingControlPoint(controlPoints, 0);
                    float y1 = parseEasingControlPoint(controlPoints, 1);
                    float x2 = parseEasingControlPoint(controlPoints, 2);
                    float y2 = parseEasingControlPoint(controlPoints, 3);
                    return new PathInterpolator(x1, y1, x2, y2);
                } else if (isWrappedIn(stringValue, "path")) {
                    // The text inside path(...) is parsed as SVG path data, giving the curve the
                    // interpolator follows.
                    String path = stringValue.substring("path".length() + 1, stringValue.length() - 1);
                    Path animationPath = PathParser.createPathFromPathData(path);
                    return new PathInterpolator(animationPath);
                } else {
                    Failures.invalid("Invalid motion easing type: ".concat(stringValue));
                    return null;
                }
            }
        } else {
            // Any attribute type other than a string reaches this branch and yields null after
            // Failures.invalid.
            Failures.invalid("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
            return null;
        }
    }

    public static float parseEasingControlPoint(String[] controlPointArgs, int index) {
        // Float.parseFloat ignores surrounding spaces, so " 0" parses. A non-number throws
        // NumberFormatException, and a value outside 0 to 1 throws IllegalArgumentException.
        float point = Float.parseFloat(controlPointArgs[index]);
        if (point < 0.0f || point > 1.0f) {
            throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + point);
        }
        return point;
    }

    public static boolean isWrappedIn(String insetString, String packageName) {
        // True when insetString begins with packageName followed by "(" and ends with ")", e.g.
        // "path(M0 0 L1 1)" with "path".
        return insetString.startsWith(packageName.concat("(")) && insetString.endsWith(")");
    }

    public static String formatWithArgs(String str, Object... objArr) {
        // Lenient formatting: each %s takes the next argument in order, and placeholders left
        // without an argument stay as a literal "%s". Arguments are turned into strings in place,
        // so an array passed directly is modified.
        int argIndex = 0;
        for (int index = 0; index < objArr.length; index++) {
            Object obj = objArr[index];
            if (obj == null) {
                obj = "null";
            } else {
                try {
                    obj = obj.toString();
                } catch (Exception e) {
                    // A toString that throws is logged and replaced by "<class@hash threw
                    // exception class>" instead of failing the whole format.
                    String objectId = obj.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(obj));
                    Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for ".concat(objectId), e);
                    obj = "<" + objectId + " threw " + e.getClass().getName() + ">";
                }
            }
            objArr[index] = obj;
        }
        StringBuilder sb2 = new StringBuilder(str.length() + 16 * objArr.length);
        int templateStart = 0;
        // Example: "x=%s" with 1 and 2 gives "x=1" from this loop and " [2]" after it.
        for (; argIndex < objArr.length; argIndex++) {
            int placeholder = str.indexOf("%s", templateStart);
            if (placeholder == -1) {
                break;
            }
            sb2.append(str, templateStart, placeholder);
            sb2.append(objArr[argIndex]);
            templateStart = placeholder + 2;
        }
        sb2.append(str, templateStart, str.length());
        // Arguments without a placeholder are appended in square brackets.
        if (argIndex < objArr.length) {
            sb2.append(" [");
            sb2.append(objArr[argIndex]);
            for (int i7 = argIndex + 1; i7 < objArr.length; i7++) {
                sb2.append(", ");
                sb2.append(objArr[i7]);
            }
            sb2.append(']');
        }
        return sb2.toString();
    }

    public static String mimeTypeFromFileName(String name) {
        // Case-insensitive suffix match; a null name is treated as "" and, like any unknown
        // suffix, gives null.
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".gif")) return "image/gif";
        return null;
    }

    // Walks up the view's parents without using them.
    public static void walkViewParents(InputConnection currentInputConnection, EditorInfo editorInfo, TextView targetView) {
        if (currentInputConnection != null && editorInfo.hintText == null) {
            for (ViewParent candidate = targetView.getParent(); candidate instanceof View; candidate = candidate.getParent()) {
            }
        }
    }

    public static int zigzagDecodeInt(int i) {
        // Zigzag decoding: -(i & 1) is all ones for odd input, and the unsigned shift halves the
        // rest. 3 gives -1 ^ 1 = -2, and 4 gives 2.
        return (-(i & 1)) ^ (i >>> 1);
    }

    public static long zigzagDecodeLong(long j) {
        return (-(j & 1)) ^ (j >>> 1);
    }

    public static void checkEntryNotNull(Object obj, Object obj2) {
        // The key is checked first, so when both are null only the key is reported.
        if (obj == null) {
            ErrorLog.report("null key in entry: null=" + obj2);
        } else if (obj2 == null) {
            ErrorLog.report(StringFormatter.format("null value in entry: ", obj.toString(), "=null"));
        }
    }
}
