/*
 * Holds a File and a selectable flag, which starts as true. setFile ignores null, so a file that
 * is already set is kept, and the Context constructor does not use its context.
 */
package lv.lanribex.mobile.ui;

import android.content.Context;

import java.io.File;

public class FileItem
{
  private File mFile = null;
  private boolean mSelectable = true;

  public FileItem(Context context, File file)
  {
    this(file);
  }

  public FileItem(File file) {
    this();
    setFile(file);
  }

  public FileItem() {
  }

  public void setFile(File file) {
    if (file != null)
      this.mFile = file;
  }

  public File getFile() {
    return this.mFile;
  }

  public boolean isSelectable() {
    return this.mSelectable;
  }

  public void setSelectable(boolean selectable) {
    this.mSelectable = selectable;
  }
}
