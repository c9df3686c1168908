/*
 * Lets a caller change the share parameters separately for each platform before that platform's
 * share is sent.
 */
package net.valritor.video.utils.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 各平台分享内容分别编辑界面的回调
 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
