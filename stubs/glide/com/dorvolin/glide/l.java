package com.dorvolin.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the shaded (renamed) image loader that the SDK ships inside its own package. It
 * keeps the short member names the SDK calls and hands every call on to Glide 3.8.0:
 * c(activity)/Y(context) -> a RequestManager, B(url) -> load, p(res) -> placeholder,
 * r(res) -> error, a(imageView) -> into, aN() -> preload.
 * <p>
 * Glide.with(...) goes through Glide's RequestManagerRetriever, which links against the Android
 * support library; that library is not on this class path, so the retriever cannot load. The
 * stand-in therefore builds the one RequestManager that Glide.with gives for an application
 * context itself (through RequestManager's public constructor, on a lifecycle that is always
 * started), and uses it for activities too: loads are not paused with an activity.
 */
public final class l {

    private static RequestManager requestManager;
    private static Context managerContext;

    private final RequestManager manager;

    private l(RequestManager manager) {
        this.manager = manager;
    }

    /**
     * Loads for the activity: Glide.with(activity).
     */
    public static l c(Activity activity) {
        return new l(managerFor(activity));
    }

    /**
     * Loads for any context: Glide.with(context).
     */
    public static l Y(Context context) {
        return new l(managerFor(context));
    }

    /**
     * Starts a request for the url: load(url).
     */
    public Request B(String url) {
        return new Request(manager.load(url));
    }

    /**
     * One RequestManager per application, made again when the application changes.
     */
    private static synchronized RequestManager managerFor(Context context) {
        Context appContext = context.getApplicationContext();
        if (requestManager == null || managerContext != appContext) {
            managerContext = appContext;
            requestManager = new RequestManager(appContext, new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // 应用级别的请求一直处于开始状态
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return requestManager;
    }

    /**
     * One image request being built; each step hands on to Glide's request builder.
     */
    public static final class Request {

        private DrawableRequestBuilder<String> builder;

        Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        /**
         * Image shown while loading: placeholder(resId).
         */
        public Request p(int resId) {
            builder = builder.placeholder(resId);
            return this;
        }

        /**
         * Image shown when the load fails: error(resId).
         */
        public Request r(int resId) {
            builder = builder.error(resId);
            return this;
        }

        /**
         * Loads into the view: into(imageView).
         */
        public void a(ImageView imageView) {
            builder.into(imageView);
        }

        /**
         * Fetches into the cache only, for a later show: preload().
         */
        public void aN() {
            builder.preload();
        }
    }
}
