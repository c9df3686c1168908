package net.valritor.video;

import android.os.Environment;

/**
 * Constants of this app.
 */
public class Constant {

    /**
     * 服务器地址, from the system property "video.server" (read once), by default the backend on this
     * machine. Always ends with "/".
     */
    private static final String SERVER = withSlash(System.getProperty("video.server", "http://127.0.0.1:8090/"));

    /**
     * 中文接口地址
     */
    public static String URL_CN = SERVER;

    /**
     * 英文接口地址
     */
    public static String URL_EN = SERVER + "en/";

    /**
     * 当前接口地址; MyApplication and LanguageUtils switch it with the language.
     */
    public static String URL = URL_CN;

    /**
     * App 根目录 (external storage)
     */
    private static final String APP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValritorVideo";

    /**
     * 默认文件夹: photos, the share image and the launch image
     */
    public static String DEFAULT_FOLDER = APP_FOLDER + "/";

    /**
     * 缓存目录 (no trailing "/"), measured and cleared by the settings screen
     */
    public static String PDF_PATH_1 = APP_FOLDER + "/cache";

    /**
     * 文档下载目录
     */
    public static String PDF_PATH = PDF_PATH_1 + "/pdf/";

    /**
     * 启动页图片地址的保存键
     */
    public static String LAUNCH_IMAGE = "launch_image";

    /**
     * 发布者类型, index issuer - 1: 1 官方, 2 and 3 企业, 4 用户
     */
    public static String[] ISUSER = {"官方", "企业", "企业", "用户"};

    /**
     * 搜索类型: 全部, 官方, 企业, 用户
     */
    public static String[] SearchTypeArray = {"全部视频", "官方视频", "企业视频", "用户视频"};

    /**
     * 乐视云 key (placeholder)
     */
    public static String LETV_APPKEY = "YOUR_LETV_APPKEY";

    /**
     * 乐视云 secret (placeholder)
     */
    public static String LETV_APPSECRET = "YOUR_LETV_APPSECRET";

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
