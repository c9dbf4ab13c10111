package android.support.v4.app;

/**
 * A marker type of the app's own with no members. InfocUploader implements it and VideoSDKManager
 * builds an unused anonymous one.
 */
public interface t {
}
