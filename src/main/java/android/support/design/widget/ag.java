package android.support.design.widget;

/**
 * The app's own item long-click listener the shrink left in this package. HeaderFooterAdapter
 * returns c() from each item's long click.
 */
public interface ag {
    boolean c();
}
