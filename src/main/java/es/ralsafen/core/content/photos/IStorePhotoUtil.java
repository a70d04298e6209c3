/*
 * Picture size codes and pixel sizes for the thumbnail (96×96), small (512×384) and medium
 * (1024×768) renditions. The large code has no size.
 */
package es.ralsafen.core.content.photos;

import android.graphics.Point;

public interface IStorePhotoUtil {
    int PICTURE_UNKNOWN = -1;
    int PICTURE_TN = 0;
    int PICTURE_SM = 1;
    int PICTURE_MED = 2;
    int PICTURE_LRG = 3;

    Point SIZE_TN = new Point(96, 96);
    Point SIZE_SM = new Point(512, 384);
    Point SIZE_MED = new Point(1024, 768);
}
