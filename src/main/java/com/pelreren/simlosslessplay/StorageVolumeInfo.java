/*
 * Describes one storage volume by its path, display description, filesystem UUID, removability and
 * state. One constructor derives the description from a bare path. The other reads a platform
 * volume object through reflection, calling its getters one at a time. Each getter that is missing
 * or throws is skipped, so that field keeps its default. toString writes all fields as multi-line
 * text.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.text.TextUtils;


import java.lang.reflect.Method;

public class StorageVolumeInfo {
    public String path;
    public String description;
    public String fsUuid;
    public boolean removable;
    public String state;

    /**
     * The description is the last path segment, so "/storage/sdcard1" gives "sdcard1". "/" and a
     * path with no slash keep the whole path, while a trailing slash gives an empty description.
     */
    public StorageVolumeInfo(String path) {
        this.description = "";
        this.fsUuid = "";
        this.removable = true;
        this.path = path;
        this.description = path;
        int boundary = path.lastIndexOf('/');
        if (!path.equals("/") && boundary >= 0) {
            this.description = path.substring(boundary + 1);
        }
    }

    public StorageVolumeInfo(Context context, Object obj) {
        this.description = "";
        this.fsUuid = "";
        this.removable = true;
        try {
            // getDeclaredMethod looks only at the object's own class, so a getter inherited from a
            // superclass is not found. In that case path stays null.
            Method getPath2 = obj.getClass().getDeclaredMethod("getPath", new Class[0]);
            getPath2.setAccessible(true);
            this.path = (String) getPath2.invoke(obj, new Object[0]);
        } catch (Exception e) {
        }
        try {
            Method getDescription = obj.getClass().getDeclaredMethod("getDescription", new Class[0]);
            getDescription.setAccessible(true);
            this.description = (String) getDescription.invoke(obj, new Object[0]);
        } catch (Exception e2) {
        }
        // Fallbacks run in order: getDescription(Context), then a string resource id from
        // getDescriptionId, then the last path segment. Each step runs only while the description
        // is still null or empty.
        if (this.description == null || TextUtils.isEmpty(this.description)) {
            try {
                Method getDescription2 = obj.getClass().getDeclaredMethod("getDescription", new Class[]{Context.class});
                getDescription2.setAccessible(true);
                this.description = (String) getDescription2.invoke(obj, new Object[]{context});
            } catch (Exception e3) {
            }
        }
        if (this.description == null || TextUtils.isEmpty(this.description)) {
            try {
                Method getDescriptionId = obj.getClass().getDeclaredMethod("getDescriptionId", new Class[0]);
                getDescriptionId.setAccessible(true);
                int descId = ((Integer) getDescriptionId.invoke(obj, new Object[0])).intValue();
                // An id of 0 is skipped, leaving the description empty for the path fallback.
                if (descId != 0) {
                    this.description = context.getResources().getString(descId);
                }
            } catch (Exception e4) {
            }
        }
        // Unlike the path constructor, a path of "/" gives an empty description here, because
        // lastIndexOf returns 0 and substring(1) is "".
        if ((this.description == null || TextUtils.isEmpty(this.description)) && this.path != null && !this.path.isEmpty()) {
            int boundary = this.path.lastIndexOf('/');
            if (boundary >= 0) {
                this.description = this.path.substring(boundary + 1);
            } else {
                this.description = this.path;
            }
        }
        try {
            Method getUuid = obj.getClass().getDeclaredMethod("getUuid", new Class[0]);
            getUuid.setAccessible(true);
            this.fsUuid = (String) getUuid.invoke(obj, new Object[0]);
        } catch (Exception e5) {
        }
        // A null UUID becomes an empty string, matching the default, so the field is never null
        // after construction.
        if (this.fsUuid == null) {
            this.fsUuid = "";
        }
        try {
            // removable keeps its default of true when isRemovable cannot be read, and state stays
            // null when getState fails.
            Method isRemovable = obj.getClass().getDeclaredMethod("isRemovable", new Class[0]);
            isRemovable.setAccessible(true);
            this.removable = ((Boolean) isRemovable.invoke(obj, new Object[0])).booleanValue();
        } catch (Exception e6) {
        }
        try {
            Method getState = obj.getClass().getDeclaredMethod("getState", new Class[0]);
            getState.setAccessible(true);
            this.state = (String) getState.invoke(obj, new Object[0]);
        } catch (Exception e7) {
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("MyStorageVolume{\n, mPath='").append(this.path).append('\'').append("\n, mDescription=").append(this.description).append("\n, mFsUuid=").append(this.fsUuid).append("\n, mRemovable=").append(this.removable).append("\n, mState='").append(this.state).append('\'').append('}').append("\n").toString();
    }
}
