/*
 * Maps each search intent action to a result type. SearchResultActivity reads the type from its
 * intent's action through fromString.
 */
package lv.lanribex.mobile.ui.search;

import lv.lanribex.mobile.core.APIActions;

/**
 * Result type of SearchResultActivity, chosen by the intent action.
 */
public enum SearchType {
    OBJECTS(APIActions.SEARCH_OBJECTS_ACTION),
    ORDERS(APIActions.SEARCH_ORDERS_ACTION),
    ADDRESS(APIActions.SEARCH_ADDRESSES_ACTION),
    ADVANCED_PROPERTIES(APIActions.SEARCH_PROPERTIES_OBJECTS_ACTION),
    ADVANCED_PARCELS(APIActions.SEARCH_PARCELS_OBJECTS_ACTION),
    ADVANCED_BUILDINGS(APIActions.SEARCH_BUILDINGS_OBJECTS_ACTION),
    ADVANCED_PREMISE_GROUPS(APIActions.SEARCH_PREMISE_GROUPS_OBJECTS_ACTION),
    ADVANCED_ADDRESS(APIActions.SEARCH_ADVANCE_ADDRESSES_ACTION);

    private final String mAction;

    SearchType(String action) {
        mAction = action;
    }

    /**
     * Returns null for an action that names no search type.
     */
    public static SearchType fromString(String action) {
        // Types are compared in declaration order. If two constants shared an action, the first
        // declared would be returned.
        for (SearchType type : values()) {
            if (type.mAction.equals(action)) {
                return type;
            }
        }
        return null;
    }
}
