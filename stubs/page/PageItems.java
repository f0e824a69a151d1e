package page;

/**
 * STAND-IN for the pager library's PageItems (README: "Stand-ins"): app.adapter.PageSource only names it.
 */
public class PageItems {
}
