/*
 * The stages of a scan. MD5Entity parcels them by ordinal, so their order matters.
 */
package com.selveza.antivitus.guuplus.antivirus.entity;

public enum ScanState {
    SCAN_READY,
    SCAN_ING,
    SCAN_FAIL,
    SCAN_SUCCESS
}
