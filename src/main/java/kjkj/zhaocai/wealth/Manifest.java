/*
 * Holds the app-scoped JPUSH message permission name as a string constant.
 */
package kjkj.zhaocai.wealth;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String JPUSH_MESSAGE = "kjkj.zhaocai.wealth.permission.JPUSH_MESSAGE";
    }
}
