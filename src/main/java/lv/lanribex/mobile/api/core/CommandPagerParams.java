/*
 * Adds paging to CommandParams. page and per_page are stored as decimal strings, so setPage(0)
 * still sends "page=0" because "0" is not empty.
 */
package lv.lanribex.mobile.api.core;

public class CommandPagerParams extends CommandParams {
    private static final String PER_PAGE = "per_page";
    private static final String PAGE = "page";

    public CommandPagerParams(String sessionId) {
        super(sessionId);
    }

    public CommandPagerParams(CommandParams params) {
        super(params);
    }

    public void setPerPage(int perPage) {
        putString(PER_PAGE, String.valueOf(perPage));
    }

    public void setPage(int page) {
        putString(PAGE, String.valueOf(page));
    }

}
