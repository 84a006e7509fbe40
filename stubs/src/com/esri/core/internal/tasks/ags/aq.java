// Stand-in of the ArcGIS Android runtime's internal (obfuscated) upload source: a file and its type.
package com.esri.core.internal.tasks.ags;

import java.io.File;

public class aq {

    final File file;
    final String contentType;

    public aq(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }
}
