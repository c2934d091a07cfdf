// Short generated name of the support library's ViewPager.PageTransformer.
package android.support.v4.view;

public interface bd extends ViewPager.PageTransformer {
}
