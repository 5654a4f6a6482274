/*
 * Enumerates the command ids with fixed int values: SDK commands numbered from 1 to 80, and
 * app-side notices numbered from 1000. getEnumByValue maps an int back to its constant, and
 * getValue gives the int. No constant has a body, so the success and failure string getters return
 * the same generic resources for every command.
 */
package com.android.bc.api;

import com.android.bc.R;

/**
 * Command ids shared by the SDK callbacks and UIHandler. Each value is distinct, so it also serves
 * as a task id for MultiTaskStateMonitor.
 */
public enum BC_CMD_E {
    E_BC_CMD_BASE_GET_RF_CFG(1),
    E_BC_CMD_BIND_CLOUD(2),
    E_BC_CMD_CONNECTION_STATE_CHANGE(3),
    E_BC_CMD_EMAILTEST(4),
    E_BC_CMD_FORCE_PASSWORD(5),
    E_BC_CMD_FTP_TEST(6),
    E_BC_CMD_GET_AP_MODE_INFO(7),
    E_BC_CMD_GET_AUDIO_TASK(8),
    E_BC_CMD_GET_CAMERA(9),
    E_BC_CMD_GET_CAMERA_CFG(10),
    E_BC_CMD_GET_CLOUD_CFG(11),
    E_BC_CMD_GET_COMPRESS(12),
    E_BC_CMD_GET_EMAIL(13),
    E_BC_CMD_GET_EMAIL_TASK(14),
    E_BC_CMD_GET_FTPTASK(15),
    E_BC_CMD_GET_HDD_CFG(16),
    E_BC_CMD_GET_LED_STATE(17),
    E_BC_CMD_GET_LOCAL(18),
    E_BC_CMD_GET_MOTION(19),
    E_BC_CMD_GET_ONLINE_UPDATE_STATUS(20),
    E_BC_CMD_GET_OSD(21),
    E_BC_CMD_GET_PUSH_TASK(22),
    E_BC_CMD_GET_RECFILEDATE(23),
    E_BC_CMD_GET_RECORDSCHED(24),
    E_BC_CMD_GET_RFSENSOR(25),
    E_BC_CMD_GET_RF_CFG(26),
    E_BC_CMD_GET_SIM_MODULE_INFO(27),
    E_BC_CMD_GET_SYS(28),
    E_BC_CMD_GET_USERCFG(29),
    E_BC_CMD_GET_VERSION(30),
    E_BC_CMD_GET_WIFI_INFO(31),
    E_BC_CMD_GET_WIFI_SIGNAL(32),
    E_BC_CMD_INIT_HDD(33),
    E_BC_CMD_NAS_BIND(34),
    E_BC_CMD_NAS_GET_BIND_INFO(35),
    E_BC_CMD_PUSH_ADD(36),
    E_BC_CMD_REBOOT(37),
    E_BC_CMD_RESTORE(38),
    E_BC_CMD_SEARCH_ALARM_VIDEOS(39),
    E_BC_CMD_SEARCH_RECFILES(40),
    E_BC_CMD_SET_ADVRECORD(41),
    E_BC_CMD_SET_AUDIO_TASK(42),
    E_BC_CMD_SET_CAMERA(43),
    E_BC_CMD_SET_CAMERA_CFG(44),
    E_BC_CMD_SET_CLOUD_CFG(45),
    E_BC_CMD_SET_COMPRESS(46),
    E_BC_CMD_SET_EMAIL(47),
    E_BC_CMD_SET_EMAIL_TASK(48),
    E_BC_CMD_SET_FTPTASK(49),
    E_BC_CMD_SET_ISP_DAY_NIGHT_MODE(50),
    E_BC_CMD_SET_LED_STATE(51),
    E_BC_CMD_SET_MOTION(52),
    E_BC_CMD_SET_OSD(53),
    E_BC_CMD_SET_PUSH_TASK(54),
    E_BC_CMD_SET_RECORDSCHED(55),
    E_BC_CMD_SET_RF_CFG(56),
    E_BC_CMD_SET_SIGNATURE_LOGIN_CFG(57),
    E_BC_CMD_SET_USERCFG(58),
    E_BC_CMD_SET_WIFI_INFO(59),
    E_BC_CMD_SNAP(60),
    E_BC_CMD_UPDATE_DEVICE_LIST(61),
    E_BC_CMD_UPGRADE(62),
    E_BC_CMD_UPGRADE_PROGRESS(63),
    E_BC_CMD_WIFI_TEST(64),
    E_BC_CMD_GET_ADVRECORD(66),
    E_BC_CMD_GET_FTP(67),
    E_BC_CMD_SET_FTP(68),
    E_BC_CMD_GET_PTZ_PRESET(69),
    E_BC_CMD_SET_PTZ_PRESET(70),
    E_BC_CMD_GET_PTZ_CRUISE(71),
    E_BC_CMD_SET_PTZ_CRUISE(72),
    E_BC_CMD_GET_CROP_CFG(73),
    E_BC_CMD_SET_CROP_CFG(74),
    E_BC_CMD_SET_MANUAL_ALARM(75),
    E_BC_CMD_DOWNLOAD_RECFILE(76),
    E_BC_CMD_GET_MOTION_AREA(77),
    E_BC_CMD_SET_MOTION_AREA(78),
    E_BC_CMD_SET_SYS(79),
    E_BC_CMD_GET_BATTERY_ANALYSIS(80),
    /**
     * The value is out of step with declaration order: GET_COLOR_MODE has ordinal 79 but value 65,
     * and the constants after 64 have ordinals 64 to 78 for values 66 to 80, so ordinal() must
     * never stand in for getValue().
     */
    GET_COLOR_MODE(65),
    /** App-side notices posted through UIHandler; they never reach the SDK. */
    ACCOUNT_LOGOUT(1000),
    BATTERY_ABNORMAL_STATE_CHANGE(1001),
    BATTERY_INFO_CHANGE(1002),
    DEVICE_NAME_CHANGE(1003),
    NEED_URGENT_UPLOAD_UPDATE(1004),
    NOTIFY_BATTERY_MSG_STATE_CHANGE(1005),
    NOTIFY_NEW_VERSION_STATE_CHANGE(1006),
    SLIDER_ADVERTISE_GET_SUCCESS(1007),
    STORAGE_PER_GRANTED_RESULT_FIRST_LAUNCH(1008),
    UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED(1009);

    /**
     * The number exchanged with callers, unrelated to ordinal(); getEnumByValue compares against
     * this field.
     */
    private final int mValue;

    BC_CMD_E(int value) {
        mValue = value;
    }

    /**
     * Linear search; an unlisted value gives null.
     */
    public static BC_CMD_E getEnumByValue(int value) {
        // values() returns a fresh array on each call, so every lookup allocates and walks the
        // constants in declaration order until one matches.
        for (BC_CMD_E cmd : BC_CMD_E.values()) {
            if (cmd.mValue == value) {
                return cmd;
            }
        }
        return null;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * String resource shown when the command succeeds.
     */
    public int getSucceedString() {
        // Not overridden by any constant, so every command shows the same text.
        return R.string.common_operate_succeed;
    }

    /**
     * String resource shown when the command fails.
     */
    public int getFailedString() {
        // Like the success string, this is the same resource for every constant.
        return R.string.common_operate_failed;
    }
}
