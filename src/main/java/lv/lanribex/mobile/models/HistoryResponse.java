package lv.lanribex.mobile.models;

/**
 * One user history entry, in the same shape as the user history list.
 */
public class HistoryResponse extends UserOrdersListResponse {
}
