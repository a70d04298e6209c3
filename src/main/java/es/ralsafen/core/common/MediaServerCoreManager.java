/*
 * Process-wide coordinator for the media server. Construction configures logging, the file manager
 * (only when storage may be read, on Lollipop and later), the network monitor and the firewall,
 * and resets the disclaimer flag when the installed version code is higher than the saved one.
 * startServer starts and binds MediaServerService; the inner connection stores the bound service
 * and subscribes this manager to its events. Those events update the started and starting flags,
 * register the firewall and hook the root container, then are re-posted through a Handler to this
 * manager's own listeners, as container refresh events are too. A map keyed by activity class name
 * holds running tasks so they can be detached from an activity and attached to a new one.
 */
package es.ralsafen.core.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import es.ralsafen.core.R;
import es.ralsafen.core.asynctask.AsyncTaskListener;
import es.ralsafen.core.asynctask.CustomExecuteAsyncTask;
import es.ralsafen.core.asynctask.GenericAsyncTask;
import es.ralsafen.core.content.IContainerListener;
import es.ralsafen.core.content.RootContainer;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.net.INetWorkMonitorListener;
import es.ralsafen.core.net.NetworkMonitor;
import es.ralsafen.core.net.firewall.Firewall;
import es.ralsafen.core.net.firewall.IFirewall;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.net.services.MediaServerService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.seamless.android.FixedAndroidLogHandler;
import org.seamless.util.logging.LoggingUtil;

/**
 * Manager for the media server, this class will create all other manager and services needed
 * to complete their services in context with android Platform, this is also the point where
 * all events are thrown so if you need to realize anything from the core you need to do it
 * trough this class
 *
 */
public class MediaServerCoreManager implements IMediaServerApplication,
        INetWorkMonitorListener, IMediaServerListener, IContainerListener {

    private static final String TAG = MediaServerCoreManager.class.getSimpleName();
    /**
     * Shared instance, created lazily by getInstance and returned by every later call.
     */
    public static MediaServerCoreManager mInstance;
    /**
     * Bound service. Set in onServiceConnected and cleared in stopServer and
     * onServiceDisconnected, so it is null whenever no binding is live.
     */
    protected MediaServerService mMediaService;
    private FileManager mFileManager = null;
    private NetworkMonitor mNetWorkMonitor = null;
    private IFirewall mFirewall = null;
    private FeatureManager mFeatureManager = null;
    /**
     * True once bindService reports success or the connection callback fires; stopServer unbinds
     * only while it is true.
     */
    private boolean mMediaBound = false;
    /**
     * mServerStarted is set only in onServerStarted; mServerStarting is raised by startServer and
     * lowered when the server starts, stops or fails.
     */
    private boolean mServerStarted = false;
    private boolean mServerStarting = false;
    private List<IContainerListener> mContainerListeners = null;
    private Context mContext = null;
    /**
     * Created in the constructor, so it posts to the looper of the thread that first called
     * getInstance; every fire method delivers listener callbacks there.
     */
    private Handler mHandler;
    /**
     * Tasks grouped by the canonical class name of their activity, so a recreated activity of the
     * same class finds its tasks again.
     */
    private Map<String, List<CustomExecuteAsyncTask<?, ?, ?>>> mActivityTaskMap;
    /**
     * Copy-on-write, so the posted loops can iterate while listeners are added or removed.
     */
    private CopyOnWriteArrayList<IMediaServerListener> mMediaServerListeners;
    private MediaServerServiceConnection mConnection;

    protected MediaServerCoreManager(Context context) {
        super();
        mContext = context;
        // Sends java.util.logging output, including the Cling loggers raised to FINEST below, to
        // the Android log.
        LoggingUtil.resetRootHandler(new FixedAndroidLogHandler());
        Logger.getLogger("org.fourthline.cling").setLevel(Level.FINEST);
        mFeatureManager = FeatureManager.getInstance(context);
        mHandler = new Handler();
        mContainerListeners = new ArrayList<IContainerListener>();
        mActivityTaskMap = new HashMap<String, List<CustomExecuteAsyncTask<?, ?, ?>>>();
        mMediaServerListeners = new CopyOnWriteArrayList<IMediaServerListener>();
        mConnection = new MediaServerServiceConnection();
        mFileManager = FileManager.getInstance(mContext);

        // On Lollipop and later the file manager is initialised only if read storage access is
        // already granted; otherwise it stays uninitialised here. Older versions always initialise
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (UtilsPermissions.isReadStorageAllowed(mContext)) {
                mFileManager.init();
                mFileManager.initSubtitleManager();
            }
        } else {
            mFileManager.init();
            mFileManager.initSubtitleManager();
        }

        mNetWorkMonitor = NetworkMonitor.getInstance(mContext);
        // Registering this manager means a network loss reaches onNetworkDisconnected and stops
        // the server.
        mNetWorkMonitor.addNetworkMonitorListener(this);
        mFirewall = Firewall.getInstance(mContext);

        int appVersion = getAppVersionCode();
        // A missing preference falls back to the resource default.
        int lastSavedVersion = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(Preferences.PREFERENCE_LAST_VERSION, mContext.getResources().getInteger(R.integer.preference_default_application_last_version));

        // If the saved code is lower, for example saved 5 and installed 6, the new code is stored
        // and the disclaimer must be accepted again. When getAppVersionCode falls back to 0, this
        // reset runs only if the saved value is negative.
        if (lastSavedVersion < appVersion) {
            onNewVersionCode(appVersion);
        }
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static MediaServerCoreManager getInstance(Context context) {

        // test that only one entity exist
        if (mInstance == null) {
            mInstance = new MediaServerCoreManager(context);

        }
        return mInstance;
    }

    /**
     * Stops the server, then shuts down and leaves the network monitor and releases the file
     * manager's observers and subtitle manager. mInstance stays set, so getInstance keeps
     * returning this terminated object.
     */
    public void terminate() {
        this.stopServer();
        mNetWorkMonitor.shutdown();
        mNetWorkMonitor.removeNetworkMonitorListener(this);
        mFileManager.unregisterAllContentObserver();
        mFileManager.stopSubtitleManager();
    }

    /**
     * commit writes synchronously, so both values are stored before the constructor continues.
     */
    private void onNewVersionCode(int version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt(Preferences.PREFERENCE_LAST_VERSION, version);
        editor.putBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, false);
        editor.commit();
    }

    /**
     * Reads this app's own versionCode and returns 0 if the package lookup throws
     * NameNotFoundException.
     */
    public int getAppVersionCode() {
        int appVersion = 0;

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }

    @Override
    public void startServer() {

        // Starting the service, and not only binding it, keeps it running after unbinding until
        // stopService is called.
        mContext.startService(
                new Intent(mContext, MediaServerService.class));

        Intent serviceIntent =
                new Intent(mContext, MediaServerService.class);
        // Bound from here on, even before the connection callback, so a stop that comes first
        // still unbinds.
        mMediaBound = mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Only the starting state is raised here. mServerStarted changes only when the service
        // reports onServerStarted, after the connection callback has subscribed this manager.
        mServerStarting = true;
        this.fireOnServerStarting();
    }

    @Override
    public void stopServer() {
        // Order matters: the stopping event is posted first, the root container listener is
        // removed while the service is still known, and the connection unbinds before the
        // reference is cleared and the service is stopped.
        this.fireOnServerStopping();
        mFirewall.unregister();

        // The service may be null if the binding never completed; the container listener is then
        // left as is.
        MediaServerService server = this.getMediaServerService();
        if (server != null) {
            RootContainer rootContainer = server.getRootContainer();
            if (rootContainer != null) {
                rootContainer.removeListener(this);
            }
        }

        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // unbinding happens only while the flag is set.
        if (mMediaBound) {
            mConnection.prepareUnbind();
            mContext.unbindService(mConnection);
            mMediaBound = false;
        }
        mMediaService = null;


        mContext.stopService(new Intent(
                mContext, MediaServerService.class)
        );
        // The stopped state is applied and announced at once, without waiting for the service.
        // This also runs when the server was never started.
        this.onServerStoped();
    }

    /**
     * Runs startServer on an AsyncTask. The callbacks get onPreExecute first, then onSuccess with
     * null or onError with the thrown exception, both on the UI thread.
     */
    public void startServerAsync(final AsyncTaskListener callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("callbacks may not be null");
        }

        GenericAsyncTask<Void> task = new GenericAsyncTask<Void>(callbacks) {
            @Override
            protected Void serviceCall() throws Exception {
                startServer();
                return null;
            }
        };

        // From Honeycomb the thread pool executor is chosen explicitly, so the task runs alongside
        // other AsyncTasks and not on the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Same pattern as startServerAsync, running stopServer in the background.
     */
    public void stopServerAsync(final AsyncTaskListener callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("callbacks may not be null");
        }

        GenericAsyncTask<Void> task = new GenericAsyncTask<Void>(callbacks) {
            @Override
            protected Void serviceCall() throws Exception {
                stopServer();
                return null;
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public boolean isServerStarted() {
        return mServerStarted;
    }

    public boolean isServerStarting() {
        return mServerStarting;
    }

    public void setmServerStarting(boolean mServerStarting) {
        this.mServerStarting = mServerStarting;
    }

    /**
     * Left empty because startServer already fires the starting event.
     */
    @Override
    public void onServerStarting() {

    }

    @Override
    public void onServerStarted() {
        // The started flag is set before the event is posted, so listeners that run later see
        // isServerStarted as true.
        mServerStarted = true;
        this.fireOnServerStarted();
        mServerStarting = false;

        // A failed firewall registration only posts an error event; the server stays marked as
        // started.
        boolean ok = mFirewall.register();
        if (!ok) {
            this.fireOnServerError();
        }
        // Listening to the root container lets its refresh events reach this manager's container
        // listeners.
        MediaServerService server = this.getMediaServerService();
        if (server != null) {
            RootContainer rootContainer = server.getRootContainer();
            if (rootContainer != null) {
                rootContainer.addListener(this);
            }
        }
    }

    @Override
    public void onServerStopping() {


    }

    /**
     * Reached from stopServer and from an unexpected service disconnect. It clears both flags and
     * unregisters the firewall, which stopServer has already done, so that call runs twice on that
     * path.
     */
    @Override
    public void onServerStoped() {
        Log.i(TAG, "onServerStoped");

        mServerStarted = false;
        mServerStarting = false;
        mFirewall.unregister();
        this.fireOnServerStoped();
    }

    /**
     * Only the starting flag is cleared; mServerStarted keeps its value.
     */
    public void onServerError() {
        mServerStarting = false;
        mFirewall.unregister();
        this.fireOnServerError();
    }

    /**
     * Subscribes this manager to the bound service's events; it does nothing if the service
     * reference is null.
     */
    public void onMediaServiceConnected() {
        if (mMediaService != null) {
            mMediaService.addMediaServerListener(this);
        }
    }

    /**
     * Called from prepareUnbind while mMediaService is still set, just before stopServer unbinds.
     */
    public void onMediaServiceDisConnected() {
        if (mMediaService != null) {
            mMediaService.removeMediaServerClientsListener(this);
        }
    }

    /**
     * Duplicates are ignored, so each listener receives one call per event.
     */
    public void addMediaServerListener(IMediaServerListener listener) {
        if (!mMediaServerListeners.contains(listener)) {
            mMediaServerListeners.add(listener);
        }
    }

    public void removeMediaServerListener(IMediaServerListener listener) {
        if (mMediaServerListeners.contains(listener)) {
            mMediaServerListeners.remove(listener);
        }
    }

    /**
     * Each fire method posts to mHandler, so listeners run later on the handler's thread and never
     * inline in the caller. The listener list is read when the runnable runs, not when it is
     * posted.
     */
    private void fireOnServerStarting() {
        mHandler.post(new Runnable() {
            public void run() {
                for (IMediaServerListener listener : mMediaServerListeners) {
                    listener.onServerStarting();
                }
            }
        });
    }

    private void fireOnServerStopping() {
        mHandler.post(new Runnable() {
            public void run() {
                for (IMediaServerListener listener : mMediaServerListeners) {
                    listener.onServerStopping();
                }
            }
        });
    }

    private void fireOnServerStarted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IMediaServerListener listener : mMediaServerListeners) {
                    listener.onServerStarted();
                }

            }
        });
    }

    private void fireOnServerStoped() {
        mHandler.post(new Runnable() {
            public void run() {
                for (IMediaServerListener listener : mMediaServerListeners) {
                    listener.onServerStoped();
                }
            }
        });
    }

    private void fireOnServerError() {
        mHandler.post(new Runnable() {
            public void run() {
                for (IMediaServerListener listener : mMediaServerListeners) {
                    listener.onServerError();
                }
            }
        });
    }


    public FileManager getFileManager() {
        return mFileManager;
    }

    public NetworkMonitor getNetworkMonitor() {
        return mNetWorkMonitor;
    }

    @Override
    public void onNetworkConnected(InetAddress iaddr, NetworkInfo networkInfo) {


    }

    /**
     * Losing the network stops the server. onNetworkConnected is empty, so nothing restarts it.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.i(TAG, "onNetworkDisconnected");
        stopServer();

    }

    /**
     * Removes the first entry identical (==) to the task from each activity's list. Example: with
     * A=[t1] and B=[t2,t3], removeTask(t2) leaves B=[t3] and keeps both keys. removeTask(t1)
     * empties A, removes its key and returns at once, so the map is changed only just before
     * leaving the iteration.
     */
    public void removeTask(CustomExecuteAsyncTask<?, ?, ?> asynctask) {


        Iterator<Map.Entry<String, List<CustomExecuteAsyncTask<?, ?, ?>>>> it = mActivityTaskMap.entrySet().iterator();


        while (it.hasNext()) {

            Map.Entry<String, List<CustomExecuteAsyncTask<?, ?, ?>>> e = it.next();
            List<CustomExecuteAsyncTask<?, ?, ?>> list = e.getValue();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == asynctask) {
                    list.remove(i);
                    break;
                }
            }
            if (list.size() == 0) {
                mActivityTaskMap.remove(e.getKey());
                return;
            }


        }


    }

    /**
     * Creates the class's list on first use; the same task can be added more than once.
     */
    public void addTask(Activity activity, CustomExecuteAsyncTask<?, ?, ?> asynctask) {
        String name = activity.getClass().getCanonicalName();

        List<CustomExecuteAsyncTask<?, ?, ?>> activityTaskList = mActivityTaskMap.get(name);

        if (activityTaskList == null) {
            activityTaskList = new ArrayList<CustomExecuteAsyncTask<?, ?, ?>>();
            mActivityTaskMap.put(name, activityTaskList);
        }

        activityTaskList.add(asynctask);
    }

    /**
     * Clears the activity reference of each task for this activity class. The tasks stay in the
     * map, so attach can give them a new instance of the same class.
     */
    public void detach(Activity activity) {
        String name = activity.getClass().getCanonicalName();
        List<CustomExecuteAsyncTask<?, ?, ?>> activityTaskList = mActivityTaskMap.get(name);
        if (activityTaskList != null) {
            for (CustomExecuteAsyncTask<?, ?, ?> task : activityTaskList) {
                task.setActivity(null);
            }
        }
    }

    public void attach(Activity activity) {
        String name = activity.getClass().getCanonicalName();
        List<CustomExecuteAsyncTask<?, ?, ?>> activityTaskList = mActivityTaskMap.get(name);
        if (activityTaskList != null) {
            for (CustomExecuteAsyncTask<?, ?, ?> task : activityTaskList) {
                task.setActivity(activity);
            }
        }
    }

    public IFirewall getFirewall() {
        return mFirewall;
    }

    /**
     * Null until onServiceConnected runs, and again after a stop or a disconnect.
     */
    public MediaServerService getMediaServerService() {
        return mMediaService;
    }

    public void addContainerListener(IContainerListener listener) {
        if (!mContainerListeners.contains(listener)) {
            mContainerListeners.add(listener);
        }
    }

    public void removeContainerListener(IContainerListener listener) {
        if (mContainerListeners.contains(listener)) {
            mContainerListeners.remove(listener);
        }
    }

    /**
     * The container listener list is a plain ArrayList read on the handler thread; null entries
     * are skipped.
     */
    private void fireOnContainerStartRefresh(final IContentTypes.ContentType aType) {
        mHandler.post(new Runnable() {
            public void run() {
                Log.i(TAG, "fireOnContainerStartRefresh with type: " + aType.name());
                for (IContainerListener listener : mContainerListeners) {
                    if (listener != null) {
                        listener.onContainerStartRefresh(aType);
                    }
                }
            }
        });
    }

    private void fireOnContainerFinnishRefresh(final IContentTypes.ContentType aType) {
        mHandler.post(new Runnable() {
            public void run() {
                Log.i(TAG, "fireOnContainerFinnishRefresh with type: " + aType.name());
                for (IContainerListener listener : mContainerListeners) {
                    if (listener != null) {
                        listener.onContainerFinnishRefresh(aType);
                    }
                }
            }
        });
    }
    /**
     * Root container refresh events are re-posted to this manager's own container listeners.
     */
    @Override
    public void onContainerStartRefresh(IContentTypes.ContentType aType) {
        this.fireOnContainerStartRefresh(aType);
    }
    @Override
    public void onContainerFinnishRefresh(IContentTypes.ContentType aType) {
        this.fireOnContainerFinnishRefresh(aType);
    }

    /**
     * Turns the bind lifecycle into the manager's service reference, bound flag and stop handling.
     */
    class MediaServerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get
            // LocalService instance
            MediaServerService.LocalBinder binder = (MediaServerService.LocalBinder) service;
            mMediaService = binder.getService();
            mMediaBound = true;
            onMediaServiceConnected();

        }

        /**
         * Android calls this when the bound service's process goes away unexpectedly, not on
         * unbindService. The manager then treats it as a stop.
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mMediaService = null;
            mMediaBound = false;
            onServerStoped();

        }

        /**
         * Called by stopServer just before unbindService, so this manager stops receiving service
         * events before the binding ends.
         */
        public void prepareUnbind() {
            onMediaServiceDisConnected();
            if (null != mMediaService) {
            }

        }

    }


}
