/*
 * The two hand sides, RIGHT and LEFT. BandDownloadReq carries one of them.
 */
package com.ixrevo.services.model;

public enum HandVersion {
    RIGHT, LEFT
}
