/*
 * Parses a bare array under "data" into an ArrayList of CadastralCoords.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lv.lanribex.mobile.models.data.CadastralCoords;

/**
 * Coordinates of the user's objects, a bare array under "data".
 */
public class MyCadastralDataCoordsResponse extends APIListResponse.BaseListResponse<CadastralCoords> {

    @SerializedName("data")
    private ArrayList<CadastralCoords> mCoords;

    @Override
    public ArrayList<CadastralCoords> getItems() {
        return mCoords;
    }

    @Override
    public int getTotalCount() {
        // The total equals the array's size; with no "data" the list is null.
        return mCoords.size();
    }
}
