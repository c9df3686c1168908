// Stand-in for ShareSDK's Weibo platform class (cn.sharesdk.sina.weibo.SinaWeibo): its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
