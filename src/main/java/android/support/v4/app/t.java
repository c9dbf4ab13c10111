package android.support.v4.app;

/**
 * The app's own marker type the shrink left in this package with no members. InfocUploader
 * implements it and VideoSDKManager builds an unused anonymous one.
 */
public interface t {
}
