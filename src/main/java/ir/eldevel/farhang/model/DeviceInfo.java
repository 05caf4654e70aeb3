/*
 * Carries device and app details tied to a user id and registration id.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String userid;
        public String regid;
        public String serial;
        public String device;
        public String app_version;
        public String os_version;
    }
