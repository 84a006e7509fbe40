/*
 * Lets code treat records that carry a file alike, by id and by file name; BillData implements it.
 */
package lv.lanribex.mobile.models.data;

public interface AbstractFileData {
    String getId();

    String getFilename();
}
