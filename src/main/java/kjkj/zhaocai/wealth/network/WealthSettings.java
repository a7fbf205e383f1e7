/*
 * Compile-time switches for log output, the debug server and the dump catcher, plus one expiry
 * period in milliseconds.
 */
package kjkj.zhaocai.wealth.network;

public class WealthSettings {

    //输出log开关
    public static final boolean DEBUG = false;
    public static final boolean LOCATION_DEBUG = false;

    //调试Server开关
    public static final boolean USE_DEBUG_SERVER = false;

    public static final boolean USE_DUMPCATCHER = true;
    public static final boolean DUMPCATCHER_TEST = false;
    //分类图标过期毫秒
    public static final long CATEGORY_ICON_EXPIRATION = 1440000;
}
