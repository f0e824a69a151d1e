package page;

/**
 * STAND-IN for the pager library's PageLayout (README: "Stand-ins"): app.adapter.PageSource only names it.
 */
public class PageLayout {
}
