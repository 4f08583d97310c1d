/*
 * Runs one of three jobs, chosen by the kind byte given at construction; the three object fields
 * mean different things for each kind. Kind 0 loads an animation composition: it creates the
 * shared cache manager and file cache on first use, tries a cached file for the URL, falls back to
 * an HTTP fetch, and stores any composition it gets in the registry under the cache key. Kind 1
 * delegates to the parser's cached load. Any other kind submits a wrapped callable to an executor
 * and returns the submit result.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * Call is a raw Callable, so call returns a FetchResult for kinds 0 and 1 and the executor's
 * submit result for the others; callers must know which kind they built.
 */
public final class AnimationFetchTask implements java.util.concurrent.Callable {
    /**
     * Selects the branch in call: 0 is cache-or-network, 1 is the parser's cached load, anything
     * else is executor submission.
     */
    public final byte kind;
    /**
     * A Context for kinds 0 and 1, and an ExecutorHolder for the other kinds.
     */
    public final Object target;
    /**
     * The URL for kind 0, a String for kind 1, and the Callable to wrap for the other kinds.
     */
    public final Object primary;
    /**
     * The cache key for kind 0, a String for kind 1, and a FileCache for the other kinds.
     */
    public final Object secondary;

    public AnimationFetchTask(Object target, Object primary, Object secondary, byte kind) {
        this.kind = kind;
        this.target = target;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                // Loads the animation from the disk cache if possible, otherwise from the network.
                String url = (String) this.primary;
                Context context = (Context) this.target;
                String cacheKey = (String) this.secondary;

                // Double-checked locking: the unlocked read skips the lock once the manager
                // exists, and the read inside the lock stops two threads from both creating one.
                // The file cache uses the same pattern under its own class lock.
                AnimationCacheManager instance = AnimationCacheHolder.cacheManager;
                if (instance == null) {
                    synchronized (AnimationCacheManager.class) {
                        instance = AnimationCacheHolder.cacheManager;
                        if (instance == null) {
                            // The application context is used so the long-lived cache does not
                            // hold the caller's context.
                            Context appContext = context.getApplicationContext();
                            FileCache fileCache = AnimationCacheHolder.fileCache;
                            if (fileCache == null) {
                                synchronized (FileCache.class) {
                                    fileCache = AnimationCacheHolder.fileCache;
                                    if (fileCache == null) {
                                        FileCache fileCache2 = new FileCache(new AppFileStore(appContext));
                                        AnimationCacheHolder.fileCache = fileCache2;
                                        fileCache = fileCache2;
                                    }
                                }
                            }
                            instance = new AnimationCacheManager(fileCache, new HeadResponseCallback((byte) 23));
                            AnimationCacheHolder.cacheManager = instance;
                        }
                    }
                }

                AnimationComposition cachedComposition = null;
                // Without a cache key the disk cache is skipped entirely and the result is never
                // stored at the end.
                if (cacheKey != null) {
                    FileCache fileCache = (FileCache) instance.fileCache;
                    Pair fileInputStream = null;
                    File cachedFile = null;
                    FileInputStream stream = null;
                    try {
                        // The cached file is looked up by URL, not by cache key; a lookup miss or
                        // a FileNotFoundException leaves the stream null, which skips straight to
                        // the network.
                        cachedFile = fileCache.findFile(url);
                        if (cachedFile != null) {
                            stream = new FileInputStream(cachedFile);
                        }
                    } catch (FileNotFoundException e) {
                        stream = null;
                    }
                    if (stream != null) {
                        StreamType streamType;
                        // The file extension picks the decoder, for example "a.zip" gives ZIP,
                        // "a.gz" gives GZIP, and "a.json" or any other name gives plain JSON.
                        if (cachedFile.getAbsolutePath().endsWith(".zip")) {
                            streamType = StreamType.ZIP;
                        } else if (cachedFile.getAbsolutePath().endsWith(".gz")) {
                            streamType = StreamType.GZIP;
                        } else {
                            streamType = StreamType.JSON;
                        }
                        cachedFile.getAbsolutePath();
                        LogUtil.trace();
                        fileInputStream = new Pair(streamType, stream);
                    }

                    if (fileInputStream != null) {
                        StreamType streamType2 = (StreamType) ((Pair) fileInputStream).first;
                        InputStream inputStream = (InputStream) ((Pair) fileInputStream).second;
                        FetchResult animationFromZip;
                        switch (streamType2) {
                            case ZIP:
                                animationFromZip = AnimationParser.parseZip(context, new ZipInputStream(inputStream), cacheKey);
                                break;
                            case GZIP:
                                try {
                                    animationFromZip = AnimationParser.parseJson(new GZIPInputStream(inputStream), cacheKey);
                                } catch (IOException e) {
                                    animationFromZip = new FetchResult(e);
                                }
                                break;
                            default:
                                animationFromZip = AnimationParser.parseJson(inputStream, cacheKey);
                                break;
                        }
                        AnimationComposition composition = animationFromZip.composition;
                        // A failed parse leaves cachedComposition null, so a corrupt cache file
                        // falls through to the network fetch.
                        if (composition != null) {
                            cachedComposition = composition;
                        }
                    }
                }

                FetchResult fetchResult;
                if (cachedComposition != null) {
                    fetchResult = new FetchResult(cachedComposition);
                } else {
                    LogUtil.trace();
                    LogUtil.trace();
                    HttpFetchResult httpResult = null;
                    try {
                        httpResult = HeadResponseCallback.fetch(url);
                        HttpURLConnection connection = httpResult.connection;
                        // If getResponseCode throws, the code stays 0, and 0 / 100 is 0, which
                        // fails the success check below.
                        int responseCode = 0;
                        try {
                            responseCode = connection.getResponseCode();
                        } catch (IOException ignored) {}

                        // Integer division keeps any 2xx status, for example 204 / 100 is 2, while
                        // 304 / 100 is 3 and goes to the error branch.
                        if (responseCode / 100 == 2) {
                            // On success the manager parses the body using the URL, content type
                            // and cache key.
                            fetchResult = instance.parseStream(context, url,
                                    connection.getInputStream(),
                                    connection.getContentType(),
                                    cacheKey);
                            AnimationComposition composition = fetchResult.composition;
                            LogUtil.trace();
                        } else {
                            fetchResult = new FetchResult(new IllegalArgumentException(httpResult.getErrorMessage()));
                        }
                    } catch (Exception e) {
                        // Any exception from the fetch or parse becomes a failed FetchResult, so
                        // this branch reports errors in its result instead of throwing them.
                        fetchResult = new FetchResult(e);
                    } finally {
                        // The connection result is closed whether the fetch succeeded or not; a
                        // failure to close is only logged and does not change the returned result.
                        if (httpResult != null) {
                            try {
                                // keeps the catch legal when close() declares no IOException
                                if (false) {
                                    throw (IOException) null;
                                }
                                httpResult.close();
                            } catch (IOException e) {
                                LogUtil.warn("LottieFetchResult close failed ", e);
                            }
                        }
                    }
                }

                // A composition from either the cache file or the network is stored under the
                // cache key only when one was given.
                if (cacheKey != null) {
                    AnimationComposition composition = fetchResult.composition;
                    if (composition != null) {
                        CacheRegistry.instance.cache.put(cacheKey, composition);
                    }
                }

                return fetchResult;
            case 1:
                return AnimationParser.parseCached((Context) this.target, (String) this.primary, (String) this.secondary);
            default:
                // The CallableWrapper is built with the given callable, the file cache and kind 6.
                return ((ExecutorHolder) this.target).executor.submit(new CallableWrapper((Callable) this.primary, (FileCache) this.secondary, (byte) 6));
        }
    }
}
