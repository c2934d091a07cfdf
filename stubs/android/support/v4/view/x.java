// Short generated name of the support library's android.support.v4.view.PagerAdapter.
package android.support.v4.view;

public abstract class x extends PagerAdapter {
}
