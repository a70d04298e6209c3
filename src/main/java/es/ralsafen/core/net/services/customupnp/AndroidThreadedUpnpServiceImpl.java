package es.ralsafen.core.net.services.customupnp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Android service that starts the UPnP stack on a background thread and
 * notifies registered listeners once it is available.
 */
public class AndroidThreadedUpnpServiceImpl extends Service implements IThreadedUpnpService
{
	/**
	 * Added to on the binding thread while the init thread may be notifying, so notifications
	 * iterate a snapshot.
	 */
	protected CopyOnWriteArrayList<IThreadedUpnpService> mListeners = null;
	protected UpnpService mUpnpService;
	/**
	 * Set by onDestroy; a service the init thread delivers after it is shut down at once.
	 */
	private boolean mDestroyed = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The list must exist before the init thread starts, because that thread calls back into
		// onServiceStarted, which iterates it.
		this.mListeners = new CopyOnWriteArrayList<IThreadedUpnpService>();
	
		// Only starts the background initialization when no UPnP service is held yet; the thread
		// later delivers it through onServiceStarted.
		if(this.mUpnpService == null)
		{
			(new AndroidUpnpThreadService(this,this)).startInitialization();
		}
	}

	/**
	 * Stops the UPnP service if it is running.
	 */
	@Override
	public void onDestroy()
	{
		// Null when destroyed before the background thread has delivered the service, which
		// onServiceStarted then shuts down as it arrives.
		synchronized (this)
		{
			this.mDestroyed = true;
			if (this.mUpnpService != null)
			{
				this.mUpnpService.shutdown();
			}
		}
	}

	@Override
	public void onServiceStarted(UpnpService upnpService)
	{
		// Runs on the initialization thread, not the main thread; listeners are called from that
		// thread too.
		synchronized (this)
		{
			this.mUpnpService = upnpService;
			if (this.mDestroyed)
			{
				upnpService.shutdown();
				return;
			}
		}
		fireOnServiceStarted();
	}

	/**
	 * Passes the current service to every listener, even when it is still null, so listeners must
	 * accept a null argument.
	 */
	public void fireOnServiceStarted()
	{
		for (IThreadedUpnpService listener : this.mListeners)
		{
			if (listener != null)
			{
				listener.onServiceStarted(this.mUpnpService);
			}
		}
	}

	protected Binder binder = new Binder();

	/**
	 * Returned from onBind; each getter logs and returns null until the background thread has
	 * produced the UPnP service.
	 */
	protected class Binder extends android.os.Binder implements AndroidUpnpService, IAndroidThreadedUpnpService
	{
		private final String TAG = Binder.class.getSimpleName();

		@Override
		public UpnpService get()
		{
			if (AndroidThreadedUpnpServiceImpl.this.mUpnpService == null)
			{
				Log.e(TAG, "Upnp service: Not initialized");
			}

			return AndroidThreadedUpnpServiceImpl.this.mUpnpService;
		}

		@Override
		public UpnpServiceConfiguration getConfiguration()
		{
			if (AndroidThreadedUpnpServiceImpl.this.mUpnpService != null)
			{
				return AndroidThreadedUpnpServiceImpl.this.mUpnpService.getConfiguration();
			}

			Log.e(TAG, "Configuration: Not initialized");

			return null;
		}

		@Override
		public Registry getRegistry()
		{
			if (AndroidThreadedUpnpServiceImpl.this.mUpnpService != null)
			{
				return AndroidThreadedUpnpServiceImpl.this.mUpnpService.getRegistry();
			}

			Log.e(TAG, "Registry: Not initialized");

			return null;
		}

		@Override
		public ControlPoint getControlPoint()
		{
			if (AndroidThreadedUpnpServiceImpl.this.mUpnpService != null)
			{
				return AndroidThreadedUpnpServiceImpl.this.mUpnpService.getControlPoint();
			}

			Log.e(TAG, "Control point: Not initialized");

			return null;
		}

		/**
		 * A newly added listener is notified at once, so it gets the service even if startup
		 * finished earlier. Every other registered listener is notified again as well.
		 */
		@Override
		public void addListener(IThreadedUpnpService listener)
		{
			// Duplicate registrations are ignored, so a listener added twice is still called once
			// per notification.
			if (!AndroidThreadedUpnpServiceImpl.this.mListeners.contains(listener))
			{
				AndroidThreadedUpnpServiceImpl.this.mListeners.add(listener);
				fireOnServiceStarted();
			}
		}

		@Override
		public void remListener(IThreadedUpnpService listener)
		{
			if (AndroidThreadedUpnpServiceImpl.this.mListeners.contains(listener))
			{
				AndroidThreadedUpnpServiceImpl.this.mListeners.remove(listener);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return this.binder;
	}

	protected boolean isListeningForConnectivityChanges()
	{
		return true;
	}
}
