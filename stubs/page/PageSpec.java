package page;

/**
 * STAND-IN for the pager library's PageSpec (README: "Stand-ins"): app.adapter.PageSource only names it.
 */
public class PageSpec {
}
