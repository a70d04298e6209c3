/*
 * Holds a help topic together with the image, title and message resource IDs that describe it. It
 * parcels them as four ints, with the topic stored by its enum ordinal.
 */
package es.ralsafen.core.newui.help;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpItem implements IHelpItem {

    public static final String TAG = HelpItem.class.getSimpleName();

    /**
     * newArray returns a HelpItem array, which can be assigned to IHelpItem[] because Java arrays
     * are covariant.
     */
    public static final Parcelable.Creator<IHelpItem> CREATOR = new Parcelable.Creator<IHelpItem>(){

        public IHelpItem createFromParcel(Parcel source) {
            return new HelpItem(source);
        }

        public IHelpItem[] newArray(int size) {
            return new HelpItem[size];
        }
    };

    private int imageResource;
    private int titleResource;
    private int messageResource;
    private HelpTopics id;


    public HelpItem(HelpTopics id, int imageResource, int titleResource, int messageResource) {
        this.imageResource = imageResource;
        this.titleResource = titleResource;
        this.messageResource = messageResource;
        this.id = id;
    }

    public int getResourceImage() {
        return this.imageResource;
    }

    public int getResourceTitle() {
        return this.titleResource;
    }

    public int getResourceMessage() {
        return this.messageResource;
    }

    @Override
    public HelpTopics getId() {
        return this.id;
    }

    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(imageResource);
            dest.writeInt(titleResource);
            dest.writeInt(messageResource);
            // The topic is written by its position in HelpTopics, so reading it back needs the
            // same constant order on both sides. The private Parcel constructor must also read the
            // fields in exactly this order.
            dest.writeInt(id.ordinal());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int describeContents() {
        return 0;
    }

    private HelpItem(Parcel in) {
        try {
            imageResource = in.readInt();
            titleResource = in.readInt();
            messageResource = in.readInt();
            // An ordinal outside the enum's range throws here. The exception is only printed,
            // which leaves id null.
            id = HelpTopics.values()[in.readInt()];
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
