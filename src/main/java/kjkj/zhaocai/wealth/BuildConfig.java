package kjkj.zhaocai.wealth;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
