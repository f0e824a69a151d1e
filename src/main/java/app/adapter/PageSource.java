/*
 * Supplies the page count and, for each position, its offset, items, layout and specification.
 */
package app.adapter;

import page.PageItems;
import page.PageLayout;
import page.PageSpec;

/**
 * 页面数据源
 */
public interface PageSource {
     int getPageOffset(int pos);

     int getCount();

     PageItems getPageItems(int pos);

     PageLayout getPageLayout(int pos);

     PageSpec getPageSpec(int pos);
}
