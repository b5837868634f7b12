/*
 * Carries a download outcome, DOWNLOAD_SUCCESS or DOWNLOAD_ERROR, with its index; the one-argument
 * constructor leaves index at 0.
 */
package com.gallerex.android.service;

public class DownloadsEvent {

  public static final int DOWNLOAD_SUCCESS = 0x1;
  public static final int DOWNLOAD_ERROR = 0x2;

  public int status;

  public int index;

  public DownloadsEvent(int status) {
    this.status = status;
  }

  public DownloadsEvent(int status, int index) {
    this.status = status;
    this.index = index;
  }
}
