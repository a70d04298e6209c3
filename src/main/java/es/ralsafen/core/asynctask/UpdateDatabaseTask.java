package es.ralsafen.core.asynctask;

import android.content.Context;

/**
 * The files task without a listener, as the older screens start it.
 */
public class UpdateDatabaseTask extends es.ralsafen.core.newui.asynctask.UpdateDatabaseTask {

	public UpdateDatabaseTask(Context context) {
		super(context, null);
	}
}
