/*
 * Checks, under Robolectric, that an ExecuteStartServer task run on a ServerActivity, while the
 * core manager already reports the server as started, reaches FINISHED and leaves the latest shown
 * dialog closed.
 */
package es.ralsafen.core.asynctask;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import es.ralsafen.core.TestSupport;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.ui.ServerActivity;

@RunWith(RobolectricTestRunner.class)
public class ExecuteStartServerTest {

	@Test
	public void aTaskRunForAStartedServerFinishesAndClosesItsDialog() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.freshCore(app);
		ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
		// The server is marked started before the task exists, which is the case under test.
		// Idling the main looper lets anything that call posted run first.
		MediaServerCoreManager.getInstance(app).onServerStarted();
		ShadowLooper.idleMainLooper();

		ExecuteStartServer task = new ExecuteStartServer(activity);
		task.execute();
		// AsyncTask.execute returns at once, so the test polls the status until FINISHED before it
		// looks at the dialog.
		TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// ShadowDialog.getLatestDialog is the last dialog Robolectric saw shown, and the test
		// takes it to be the task's.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
