/*
 * Builds and starts the UPnP stack on its own thread, then hands the running service to one
 * listener. startInitialization launches the thread, and run calls initialize and then notifies.
 * The listener's onServiceStarted therefore runs on this background thread, not on the caller's.
 * The service's router comes from createRouter, with the owning Android service as its context,
 * and createConfiguration supplies the settings.
 */
package es.ralsafen.core.net.services.customupnp;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;

/**
 * Separate thread to initialize the UPnP stack.
 */
public class AndroidUpnpThreadService extends Thread implements Runnable
{
	private static final String TAG = AndroidUpnpThreadService.class.getSimpleName();

	private boolean mIsRunning = false;
	private IThreadedUpnpService mListener = null;
	private UpnpService mUpnpService = null;
	private Service mService = null;

	public AndroidUpnpThreadService(Service service, IThreadedUpnpService listener)
	{
		this.mListener = listener;
		this.mService = service;
	}

	public void startInitialization()
	{
		// The flag is only read back through isRunning, not by run.
		this.mIsRunning = true;
		if (!this.isAlive())
		{
			start();
		}
	}

	public void stopInitialization()
	{
		this.mIsRunning = false;
	}

	public boolean isRunning()
	{
		return this.mIsRunning;
	}

	private void fireOnServiceStarted()
	{
		if (mListener != null) mListener.onServiceStarted(this.mUpnpService);
	}

	public void initialize()
	{
		Log.i(TAG, "initialize");

		// The service is built here, off the main thread, because the UPnP stack starts its
		// network setup in startup.
		mUpnpService = new UpnpServiceImpl(createConfiguration())
		{
			@Override
			protected Router createRouter(ProtocolFactory protocolFactory, Registry registry)
			{
				// Router creation goes through the outer method, passing the Android service as
				// the Context, so a subclass can supply its own CustomAndroidRouter.
				return AndroidUpnpThreadService.this
						.createRouter(getConfiguration(),
								protocolFactory, mService);
			}

			// Unregisters the router's broadcast receiver before the stack shuts down; the cast
			// holds because createRouter always returns a CustomAndroidRouter.
			@Override
			synchronized public void shutdown()
			{
				((CustomAndroidRouter) getRouter()).unregisterBroadcastReceiver();
				super.shutdown(true);
			}
		};
		mUpnpService.startup();
	}

	protected AndroidUpnpServiceConfiguration createConfiguration()
	{
		return new AndroidUpnpServiceConfiguration()
		{
			@Override
			public ServiceType[] getExclusiveServiceTypes()
			{
				return new ServiceType[] {
						new UDAServiceType("AVTransport"), new UDAServiceType("RenderingControl") };
			}

			@Override
			public int getRegistryMaintenanceIntervalMillis()
			{
				// Registry maintenance runs every 3000 ms, that is every three seconds.
				return 3000;
			}
		};
	}

	protected CustomAndroidRouter createRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context)
	{
		return new CustomAndroidRouter(configuration, protocolFactory, context);
	}

	public void run()
	{
		// If initialize throws, the listener is never notified and the thread ends.
		this.initialize();
		this.fireOnServiceStarted();
	}
}
