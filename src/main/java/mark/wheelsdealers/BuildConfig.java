package mark.wheelsdealers;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
