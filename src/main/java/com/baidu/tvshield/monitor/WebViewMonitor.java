package com.baidu.tvshield.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.baidu.tvshield.x0.EngineImpl;
import com.baidu.tvshield.x0.MyApplication;
import com.baidu.tvshield.policy.PolicyManager;
import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.util.BackgroundThread;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ReportRequest;
import com.baidu.tvshield.executor.PriorityTask;
import com.baidu.tvshield.executor.TaskExecutor;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView监视器，通过代理WebViewProvider监测WebView的创建与加载，并上报结果
 */
public class WebViewMonitor {
    /**
     * Single shared instance, created on the first getInstance call. Later calls reuse it and
     * ignore their context.
     */
    private static WebViewMonitor instance;
    /**
     * Keys are the Integer hash codes of the objects createWebView returns, mapped to the WebView
     * passed as its first argument, held weakly so the map does not keep it or its Activity alive.
     * The load hooks look their WebView up by the same hash. Entries leave on destroy, or after a
     * visibility check that does not report.
     */
    private HashMap<Object, WeakReference<WebView>> webViews = new HashMap<Object, WeakReference<WebView>>(); // key: createWebView返回对象的hashCode
    private Context context = null;
    /**
     * True from the moment installProxy starts until the proxy fails or release restores the
     * original provider. start and probe use it to tell whether a proxy is already in place.
     */
    private AtomicBoolean installing = new AtomicBoolean(false);
    private ShieldPrefs store = null;
    private Object provider = null;
    /**
     * Set by the proxy on the first createWebView it forwards. Cleared on release and on any proxy
     * failure.
     */
    private boolean webViewLoaded = false; // 标记webview已经加载
    /**
     * Set when building or destroying the test WebView on the main thread throws. Reset before
     * each attempt.
     */
    private boolean destroyFailed = false; // 创建或销毁测试WebView失败

    private WebViewMonitor(Context context) {
        store = new ShieldPrefs(context);
        this.context = context;
    }

    /**
     * Synchronized on the class, so only one instance is ever built. The context from the first
     * call is kept for the life of the process.
     */
    public synchronized static WebViewMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewMonitor(context);
        }
        return instance;
    }

    /**
     * 检测WebView是否能正常创建，并上报结果
     */
    public synchronized void start() {
        try {
            // Three cases by proxy state. Installed with a WebView seen reports success at once.
            // Installed with nothing seen re-runs the test WebView. Otherwise the proxy is
            // installed in mode 2, which never reports from the proxy, so the delayed check
            // decides.
            if (installing.get() && webViewLoaded) {
                // 已经安装 并且 webview已加载：成功
                recordLoad(1);
            } else if (installing.get() && !webViewLoaded) {
                // 已经安装 且 webview没有加载：重新测试创建WebView
                try {
                    // The handler builds and destroys a test WebView on the main thread. If the
                    // proxy is installed, that creation passes through it and sets webViewLoaded.
                    handler.sendMessage(handler.obtainMessage(2));
                    // The check runs on the background thread one second later. If the main thread
                    // has not run the message by then, the result counts as failure.
                    final int delayMillis = 1000;
                    BackgroundThread.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs both a createWebView seen by the proxy and a test
                            // WebView that was built and destroyed without throwing.
                            if (!webViewLoaded || destroyFailed) {
                                // webview没加载
                                recordLoad(0);
                            } else {
                                recordLoad(1);
                            }
                        }
                    }, delayMillis);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                    recordLoad(0);
                }
            } else {
                // 安装代理
                installProxy(2);

                // 在主线程创建并销毁测试WebView
                handler.sendMessage(handler.obtainMessage(2));
                // Same one-second check as above. Here the proxy was installed only for this test,
                // so release follows the report.
                final int delayMillis = 1000;
                BackgroundThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!webViewLoaded || destroyFailed) {
                            // webview没加载
                            recordLoad(0);
                        } else {
                            recordLoad(1);
                        }
                        // Restores the original provider only if a createWebView came through.
                        // Otherwise provider is still null and release leaves everything as it is.
                        release();
                    }
                }, delayMillis);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
            // Any failure while setting up counts as a failed load.
            recordLoad(0);
        }
    }

    /**
     * 恢复WebViewProvider原始实例。
     */
    public synchronized void release() {
        try {
            // provider is set only once the proxy has forwarded a createWebView. Before that, the
            // proxy and the installing flag stay in place.
            if (provider != null) {
                WebViewProviderHelper.setWebViewProviderInstance(provider);
                webViewLoaded = false;
                provider = null;
                installing.set(false);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * 安装代理并探测WebView是否被创建
     */
    public synchronized void probe() {
        try {
            // Mode 1: the proxy itself reports success on its first createWebView. An installed
            // proxy that has seen nothing yet is left alone to report later.
            if (installing.get() && webViewLoaded) {
                // 已经安装 并且 webview已加载：成功
                recordLoad(1);
            } else if (installing.get() && !webViewLoaded) {
                // 已经安装 且 webview没有加载：不处理
                return;
            } else {
                // 安装代理
                installProxy(1);

                // 延迟检测是否webview已加载
                BackgroundThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reports failure only when installation was abandoned (no provider, no
                        // interfaces, or a proxy error) and no WebView was seen. An installed but
                        // idle proxy stays silent.
                        if (!installing.get() && !webViewLoaded) {
                            // 没有成功安装且没有加载
                            recordLoad(0);
                        }
                    }
                }, 1000);

            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
            recordLoad(0);
        }
    }

    /**
     * 为WebView Provider安装动态代理
     */
    private void installProxy(final int mode) {
        try {
            // Prevents a second proxy being installed over the first, which would wrap the proxy
            // instead of the original provider.
            if (installing.get()) {
                // 正在安装
                return;
            }

            installing.set(true);

            final Object original = WebViewProviderHelper.getWebViewProvider();
            // No provider available: clear the flag so a later start or probe tries again.
            if (original == null) {
                installing.set(false);
                webViewLoaded = false;
                return;
            }

            // 取代理需要实现的接口，自身没有则取父类的接口
            Class[] interfaces = original.getClass().getInterfaces();
            // A dynamic proxy can implement only interfaces. When the provider's own class
            // declares none, those of its direct superclass are used; no higher level is checked.
            if (interfaces == null || interfaces.length == 0) {
                interfaces = original.getClass().getSuperclass().getInterfaces();

            }

            // Still no interfaces means there is nothing to proxy, so give up and allow a retry.
            if (interfaces == null || interfaces.length == 0) {
                installing.set(false);
                webViewLoaded = false;
                return;
            }

            // The proxy replaces the provider instance and forwards every call to the original.
            // Only createWebView is intercepted.
            WebViewProviderHelper.setWebViewProviderInstance(Proxy.newProxyInstance(context.getClass().getClassLoader(), interfaces, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        if (method.getName().equals("createWebView")) {
                            Object wrappedWebView = null;
                            // The real call runs first so the WebView is created normally. Its
                            // result is then wrapped so load calls can be watched.
                            Object webview = method.invoke(original, args);
                            wrappedWebView = wrapWebView(webview);

                            // The map entry is what lets the load hooks reach this WebView's size
                            // and visibility later.
                            if (args[0] != null && args[0] instanceof WebView && webview != null) {
                                webViews.put(webview.hashCode(), new WeakReference<WebView>((WebView) args[0]));
                            }

                            // 标记WebView创建完成
                            if (!webViewLoaded) {
                                webViewLoaded = true;
                                // Only mode 1 (probe) reports from here. Mode 2 (start) leaves
                                // reporting to its delayed check.
                                if (mode == 1) {
                                    recordLoad(1);
                                }
                            }
                            // 设置所属的WebViewProvider实例
                            if (provider == null) {
                                // Keeping the original here is what later allows release to
                                // restore it.
                                provider = original;
                            }
                            return wrappedWebView;
                        } else {
                            return method.invoke(original, args);
                        }
                    } catch (InvocationTargetException e) {
                        // The original provider's own exception goes back to the caller unchanged,
                        // and the proxy stays installed.
                        throw e.getCause();
                    } catch (Throwable e) {
                        // Other errors are logged and swallowed. The caller gets null, and later
                        // start or probe calls treat the proxy as not installed.
                        ErrorLogger.log(e);
                        installing.set(false);
                        webViewLoaded = false;
                    }
                    return null;
                }
            }));
        } catch (Throwable e) {
            ErrorLogger.log(e);
            installing.set(false);
            webViewLoaded = false;
        }
    }

    /**
     * Wraps the object createWebView returned in a proxy over the interfaces its own class
     * declares. Load calls run first and then schedule a visibility check. destroy drops the map
     * entry. The WebView's own exceptions go back to the caller; other errors are logged and the
     * caller gets null.
     */
    private Object wrapWebView(final Object webview) {
        if (webview == null) {
            return null;
        }
        return Proxy.newProxyInstance(webview.getClass().getClassLoader(), webview.getClass().getInterfaces(), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    if (method.getName().equals("loadUrl")) {
                        Object result = method.invoke(webview, args);
                        // Load method codes: 1 loadUrl, 2 loadData, 3 loadDataWithBaseURL. The
                        // code is reported as field 4.
                        checkVisibility(webview, args, 1);
                        return result;
                    } else if (method.getName().equals("loadData")) {
                        Object result = method.invoke(webview, args);
                        checkVisibility(webview, args, 2);
                        return result;
                    } else if (method.getName().equals("loadDataWithBaseURL")) {
                        Object result = method.invoke(webview, args);
                        checkVisibility(webview, args, 3);
                        return result;
                    } else if (method.getName().equals("destroy")) {
                        Object result = method.invoke(webview, args);
                        try {
                            if (webViews != null && webViews.size() > 0) {
                                // Same hash key as used when the WebView was created.
                                webViews.remove(webview.hashCode());
                            }
                        } catch (Throwable e) {
                            ErrorLogger.log(e);
                        }
                        return result;
                    }

                    return method.invoke(webview, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } catch (Throwable th) {
                    ErrorLogger.log(th);
                }
                return null;
            }
        });
    }

    /**
     * Two seconds after a load, on the WebView's own thread, reads its size, visibility and root
     * view. It reports when the view is hidden, is visible but under 50 px on both sides, or sits
     * under a root whose string lacks decorview. Unreported WebViews are removed from the map, so
     * their later loads are not checked again. Reported ones stay and are checked on every load.
     */
    private void checkVisibility(final Object webview, final Object[] args, final int from) {
        try {
            final int webviewHashCode = webview.hashCode();
            if (webViews != null && webViews.size() > 0) {
                // Only WebViews recorded at creation are checked.
                final WeakReference<WebView> ref = webViews.get(webviewHashCode);
                final WebView webView = ref == null ? null : ref.get();
                if (webView != null) {
                    // Posted to the view itself so the read happens on its thread and after layout
                    // has had time to run.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean needDelete = true; // 默认删除，检测后上报的不删除

                                int height = webView.getHeight();
                                int width = webView.getWidth();
                                String parentViewName = webView.getRootView().toString();
                                int visibility = webView.getVisibility();

                                // Both sides must be under 50: a 40x40 view is reported here, a
                                // 40x600 one is not.
                                int sizeThreshold = 50; // 尺寸小于该值会被上报
                                boolean report = false;
                                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                                    // 不可见时，需要监测所有webview的信息
                                    report = true;
                                } else if (visibility == View.VISIBLE && height < sizeThreshold && width < sizeThreshold) {
                                    // 可见但尺寸很小的view也上报
                                    report = true;
                                }

                                if (report) {
                                    reportUsage(visibility, width, height, parentViewName, from, args);
                                    needDelete = false;
                                } else {
                                    // 根view不是decorview时上报
                                    View rootView = webView.getRootView();
                                    // Case-insensitive substring match on the root view's string.
                                    // Any root that does not contain decorview is reported.
                                    if (rootView != null) {
                                        String parent = rootView.toString();
                                        if ((parent.toLowerCase().contains(
                                                "decorview"))) {
                                        } else {
                                            reportUsage(visibility, width, height, parentViewName, from, args);
                                            needDelete = false;
                                        }
                                    }
                                }

                                if (needDelete) {
                                    try {
                                        if (webViews != null && webViews.size() > 0) {
                                            webViews.remove(webview.hashCode());
                                        }
                                    } catch (Throwable e) {
                                        ErrorLogger.log(e);
                                    }
                                }
                            } catch (Throwable e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }, 2000);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Builds one record. Field 1 is the visibility code (0 visible, 1 invisible, 2 gone, 3 other).
     * Field 2 is width-height, e.g. "40-40". Field 3 is the root view string and field 4 the load
     * method code. Field 5 holds the load arguments as strings, with null as "". Field 6 is the
     * number of WebViews still tracked.
     */
    private void reportUsage(int visibility, int width, int height, String parentViewName, int from, Object[] args) {
        try {
            JSONObject jinfo = new JSONObject();
            if (visibility == View.VISIBLE) {
                jinfo.put("1", 0);
            } else if (visibility == View.INVISIBLE) {
                jinfo.put("1", 1);
            } else if (visibility == View.GONE) {
                jinfo.put("1", 2);
            } else {
                jinfo.put("1", 3);
            }
            jinfo.put("2", width + "-" + height);
            jinfo.put("3", parentViewName);
            jinfo.put("4", from);

            JSONArray ja = new JSONArray();
            if (args != null && args.length > 0) {
                for (Object o : args) {
                    if (o != null) {
                        ja.put(o.toString());
                    } else {
                        ja.put("");
                    }
                }
            }
            jinfo.put("5", ja);
            jinfo.put("6", webViews.size());
            ReportRequest req = new ReportRequest();
            req.appKey = EngineImpl.sAppkey;
            req.flag = 0;
            req.engineName = MyApplication.engineName;
            req.loadVersion = EngineImpl.sLoadVersion;
            JSONArray bodyJson = new JSONArray().put(jinfo);
            ErrorLogger.send(context, req, bodyJson, "1001161");
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    /**
     * Queues a load result report (1 success, 0 failure) on the task executor. When requestOnce
     * returns false, one counter is incremented, and a second one too for success. The report is
     * sent either way whenever a record can be built.
     */
    public void recordLoad(final int type) {
        try {
            TaskExecutor.getInstance().execute(new PriorityTask() {
                @Override
                public void doRun() {
                    // 未通过时更新计数
                    if (!PolicyManager.getInstance(context).requestOnce(type)) {
                        store.setAdUPFT(store.getAdUPFT() + 1);
                        if (type == 1) {
                            store.setAdUPFSC(store.getAdUPFSC() + 1);
                        }
                    }

                    // Type 2 makes the record carry SUCC for 1 and FAIL for anything else. A null
                    // record means building failed, so nothing is sent.
                    JSONObject jinfo = AppStateUtil.buildInfoJson(context, 2, type);
                    if (jinfo != null) {
                        ReportRequest req = new ReportRequest();
                        req.appKey = EngineImpl.sAppkey;
                        req.flag = 0;
                        req.engineName = MyApplication.engineName;
                        req.loadVersion = EngineImpl.sLoadVersion;
                        JSONArray ja = new JSONArray().put(jinfo);
                        ErrorLogger.send(context, req, ja, "1001160");
                    }
                }
            });
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    /**
     * Queues the policy's scheduled check on the task executor.
     */
    public void resetLimiter() {
        try {
            TaskExecutor.getInstance().execute(new PriorityTask() {
                @Override
                public void doRun() {
                    PolicyManager.getInstance(context).runScheduledCheck();
                }
            });
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    /**
     * Runs on the main thread because the test WebView is created there. Message 2 builds and
     * immediately destroys a throwaway WebView.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            final int typeLoadTemplate = 2; // 测试webview加载

            if (msg.what == typeLoadTemplate) {
                try {
                    // Cleared before each attempt so an earlier failure does not mark this run as
                    // failed.
                    destroyFailed = false; // 置标识

                    WebView h5TemplateView = new WebView(context);
                    h5TemplateView.destroy();
                } catch (Throwable e) {
                    destroyFailed = true;
                    ErrorLogger.log(e);
                }
            }

            // Passed on to normal dispatch afterwards.
            super.dispatchMessage(msg);
        }
    };
}
