/*
 * Tests AndroidThreadedUpnpServiceImpl as Robolectric builds it. The first test plants a
 * UpnpService proxy before onCreate. It then holds a second thread inside fireOnServiceStarted
 * while the main thread adds a listener, and checks that the second thread threw nothing. The
 * second test destroys the service right after creating it, then waits for the stack to come up
 * and then be disabled.
 */
package es.ralsafen.core.net.services.customupnp;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.UpnpService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import es.ralsafen.core.TestSupport;

/**
 * The UPnP service as Android creates it; its init thread starts the UPnP stack, which multicasts:
 * run these only inside ../shared/lan.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidThreadedUpnpServiceImplTest {

	@Before
	public void setUp() {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aListenerAddedWhileListenersAreToldDoesNotBreakTheTelling() throws Exception {
		ServiceController<AndroidThreadedUpnpServiceImpl> controller = Robolectric.buildService(AndroidThreadedUpnpServiceImpl.class);
		// get returns the instance before onCreate runs, so the field can be set first.
		final AndroidThreadedUpnpServiceImpl service = controller.get();
		// A service already held, so onCreate starts no stack.
		service.mUpnpService = (UpnpService) Proxy.newProxyInstance(UpnpService.class.getClassLoader(),
				new Class<?>[] {UpnpService.class}, (proxy, method, args) -> null);
		controller.create();
		IAndroidThreadedUpnpService binder = (IAndroidThreadedUpnpService) service.onBind(null);
		final CountDownLatch told = new CountDownLatch(1);
		final CountDownLatch added = new CountDownLatch(1);
		// Anything thrown on the teller thread would not fail the test by itself, so it is kept
		// here and asserted at the end.
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		final Thread teller = new Thread() {
			@Override
			public void run() {
				try {
					service.fireOnServiceStarted();
				} catch (Throwable e) {
					failure.set(e);
				}
			}
		};
		// The first listener holds the telling thread until a second listener is added.
		binder.addListener(upnpService -> {
			// Calls on any other thread return at once; only the teller is held.
			if (Thread.currentThread() == teller) {
				told.countDown();
				try {
					added.await();
				} catch (InterruptedException e) {
					// Thrown inside fireOnServiceStarted, this also reaches the catch in run and
					// is recorded.
					throw new AssertionError(e);
				}
			}
		});
		teller.start();
		told.await();
		// Added while the teller is still inside the first listener.
		binder.addListener(upnpService -> { });
		added.countDown();
		// Joining first makes the recorded failure final before it is checked.
		teller.join();
		controller.destroy();
		assertNull(failure.get());
	}

	@Test
	public void destroyedBeforeTheStackIsUpItIsShutDownOnceUp() {
		ServiceController<AndroidThreadedUpnpServiceImpl> controller = Robolectric.buildService(AndroidThreadedUpnpServiceImpl.class).create();
		AndroidUpnpService binder = (AndroidUpnpService) controller.get().onBind(null);
		controller.destroy();
		TestSupport.idleUntil(() -> binder.get() != null);
		TestSupport.idleUntil(() -> !binder.get().getRouter().isEnabled());
	}
}
