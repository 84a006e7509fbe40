// Stand-in of the ArcGIS Android runtime's internal (obfuscated) upload result: the uploaded item.
package com.esri.core.internal.tasks.ags;

public class ao {

    private final String itemId;

    ao(String itemId) {
        this.itemId = itemId;
    }

    /** The item id the server gave the upload. */
    public String b() {
        return itemId;
    }
}
