/*
 * Stand-in for the LeCloud upload SDK's callback (com.letvcloud.sdk.gandalf.BlockCallback). The app has
 * the same interface in net.valritor.video.utils.letv.BlockCallback; this one is that interface.
 */
package com.letvcloud.sdk.gandalf;

public interface BlockCallback extends net.valritor.video.utils.letv.BlockCallback {
}
