/*
 * Stand-in for Cling's Android configuration, which no registry serves: jUPnP's default
 * configuration (its Jetty transport), built without the runtime check that rejects Android.
 * Its stream server listens on a fixed port: jUPnP 3.0.2's Jetty container reports the port it
 * was given, so an ephemeral one would be announced as port 0.
 */
package org.fourthline.cling.android;

import org.jupnp.DefaultUpnpServiceConfiguration;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    private static final int STREAM_LISTEN_PORT = 8896;

    public AndroidUpnpServiceConfiguration() {
        super(STREAM_LISTEN_PORT, 0, false);
    }
}
