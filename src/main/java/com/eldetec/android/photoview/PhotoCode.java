package com.eldetec.android.photoview;

/**
 * Marks the photo picker. Its intent extras are "SELECT_PHOTO_NUM", "CROP_PHTOT", "RATIO_X",
 * "RATIO_Y" and "CAMERA"; the result comes back as "PHOTO" (one Photo) or "PHOTOS" (a list).
 */
public interface PhotoCode {
}
