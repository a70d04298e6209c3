/*
 * Wraps an Android ContentObserver so it also carries the uri it watches and a content type, which
 * defaults to UNKNOWN; the constructors chain, each adding one field, and two observers are equal
 * when both uri and type match.
 */
package es.ralsafen.core.filemanager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class CustomContentObserver extends ContentObserver {
    private Uri mUri;
    private IContentTypes.ContentType mType = IContentTypes.ContentType.UNKNOWN;

    public CustomContentObserver(Handler handler) {
        super(handler);
        this.mType = IContentTypes.ContentType.UNKNOWN;
    }

    public CustomContentObserver(Handler handler, Uri uri) {
        this(handler);
        mUri = uri;
    }

    /**
     * Runs the two shorter constructors first, so the type set here replaces the UNKNOWN default.
     */
    public CustomContentObserver(Handler handler, Uri uri, IContentTypes.ContentType type) {
        this(handler, uri);
        mType = type;
    }

    public Uri getUri() {
        return mUri;
    }

    public IContentTypes.ContentType getType() {
        return mType;
    }

    @Override
    public String toString() {
        return mUri.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when both the uri and the type match
        boolean equals = false;

        if (obj instanceof CustomContentObserver) {
            CustomContentObserver observer = (CustomContentObserver) obj;
            // Calls equals on the other observer's uri, so that uri must already be set.
            if (observer.getUri().equals(getUri())) {
                equals = (observer.getType() == getType());
            }
        }

        return equals;
    }
}
