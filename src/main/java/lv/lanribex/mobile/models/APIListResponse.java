/*
 * Lets list screens read a page and its total count in the same way, whatever the answer's JSON
 * shape.
 */
package lv.lanribex.mobile.models;

import android.content.Context;

import java.util.List;

/**
 * A page of items and the total count of all pages.
 */
public interface APIListResponse<T> {

    boolean isSuccess();

    String getMessage();

    String getError(Context context);

    List<T> getItems();

    int getTotalCount();

    /**
     * Takes success, message and error text from BaseResponse, so subclasses add only getItems and
     * getTotalCount.
     */
    abstract class BaseListResponse<T> extends APIResponse.BaseResponse implements APIListResponse<T> {
    }
}
