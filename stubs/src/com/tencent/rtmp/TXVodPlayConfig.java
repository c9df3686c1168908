/*
 * Stand-in for the Tencent VOD player's settings (com.tencent.rtmp.TXVodPlayConfig); the app sets none.
 */
package com.tencent.rtmp;

public class TXVodPlayConfig {
}
