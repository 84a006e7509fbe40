// Stand-in of the ArcGIS Android runtime class com.esri.core.map.AttachmentInfo (a type only).
package com.esri.core.map;

/**
 * Empty in this stub, unlike the runtime's AttachmentInfo, which gives an attachment's id and
 * name.
 */
public class AttachmentInfo {
}
