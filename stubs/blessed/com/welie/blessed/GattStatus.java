// Stand-in for the BLE library com.welie.blessed, which no registry here serves: a small
// replacement written from this app's calls, over Android's own Bluetooth classes.
package com.welie.blessed;

/**
 * Status of a GATT operation, from the status Android reports.
 */
public enum GattStatus {
    SUCCESS(0x00),
    WRITE_NOT_PERMITTED(0x03),
    ERROR(0x85),
    FAILURE(0x101),
    UNKNOWN_STATUS_CODE(0xFFFF);

    final int value;

    GattStatus(int value) {
        this.value = value;
    }

    static GattStatus fromValue(int value) {
        for (GattStatus status : values()) {
            if (status.value == value) return status;
        }
        return UNKNOWN_STATUS_CODE;
    }
}
