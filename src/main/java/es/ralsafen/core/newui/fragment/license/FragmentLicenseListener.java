/*
 * Callbacks an activity implements to learn the user's answer to the license terms.
 */
package es.ralsafen.core.newui.fragment.license;

import android.os.Bundle;

public interface FragmentLicenseListener {
    void onAgreementAccepted(Bundle data);
    void onAgreementRejected(Bundle data);
}
