// Short generated name of the support library's ViewPager.OnPageChangeListener.
package android.support.v4.view;

public interface bc extends ViewPager.OnPageChangeListener {
}
