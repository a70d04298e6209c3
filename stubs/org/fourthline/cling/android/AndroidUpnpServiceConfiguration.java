/*
 * Stand-in for Cling's Android configuration, which no registry serves: jUPnP's default
 * configuration (its Jetty transport, an ephemeral stream port), built without the runtime check
 * that rejects Android.
 */
package org.fourthline.cling.android;

import org.jupnp.DefaultUpnpServiceConfiguration;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration() {
        super(false);
    }
}
