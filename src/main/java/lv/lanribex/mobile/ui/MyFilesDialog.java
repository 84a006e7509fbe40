/*
 * Lists the files of one folder in a dialog so the caller can pick one through
 * OnFileSelectedListener. onCreate builds the list, widens the window and loads the starting
 * folder. Each load resolves a File, builds the rows and hands them to FilesAdapter, and
 * ViewHolder fills each row with a name and an icon. The static mDefaultFolder remembers the last
 * folder shown and is the fallback when a requested folder is missing. When a root folder is set,
 * no parent row appears at that level.
 */
package lv.lanribex.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import lv.lanribex.mobile.R;

public class MyFilesDialog extends Dialog {
	FilesAdapter mFilesAdapter;
	OnFileSelectedListener mOnFileSelectedListener;
	private File mCurrentFolder;
	private File mRootFolder;
	/**
	 * Static, so all dialogs in the process share it and it outlives each one; every successful
	 * load updates it.
	 */
	private static File mDefaultFolder = null;
	/**
	 * Must be an Activity, because FilesAdapter.getView casts it to get a layout inflater.
	 */
	Context mContext;
	private String mFolder;
	private boolean mIsRoot;

	public void setOnFileSelectedListener(OnFileSelectedListener onFileSelectedListener) {
		mOnFileSelectedListener = onFileSelectedListener;
	}

	public MyFilesDialog(Context context, String folder, boolean isRoot) {
		super(context);
		mContext = context;
		mIsRoot = isRoot;
		mFolder = folder;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_load);
		ListView listView = (ListView) findViewById(R.id.lvFiles);
		mFilesAdapter = new FilesAdapter(this);
		listView.setAdapter(mFilesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row can be the parent entry, so the listener may receive a folder as
				// well as a file.
				FileItem fileItem = mFilesAdapter.getItem(position); 
				if (mOnFileSelectedListener!=null) {
					mOnFileSelectedListener.onFileSelected(MyFilesDialog.this, fileItem.getFile());
				}
			}
		});
		// Copies the current attributes and changes only the size, so the dialog spans the full
		// width while its height follows the list.
		WindowManager.LayoutParams params=new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		loadFolder(mFolder,mIsRoot);
	}

	public File getRootFolder() {
		return mRootFolder;
	}

	public void setRootFolder(File rootFolder) {
		mRootFolder = rootFolder;
	}

	public File getCurrentFolder() {
		return mCurrentFolder;
	}

	public void loadFolder(){
		loadFolder(mDefaultFolder);
	}
	
	public void loadFolder(String folder, boolean isRoot) {
		// A root is set only when isRoot is true and the path is non-empty; any other call clears
		// it. For example, loadFolder("", true) leaves no root and then falls back to the default
		// folder.
		if (isRoot) {
			if (folder!=null&&folder.length()>0) {
				setRootFolder(new File(folder));
			}else{
				setRootFolder(null);				
			}
		}else{
			setRootFolder(null);
		}
		loadFolder(folder);
	}

	public void loadFolder(String folder) {
		File f = null;
		if (folder!=null&&folder.length()>0) {
			f = new File(folder);
		}
		loadFolder(f);
	}
	
	/**
	 * Falls back in this order: the given folder if it exists, then the last folder shown, then
	 * external storage.
	 */
	public void loadFolder(File folder) {
		if (folder!=null&&folder.exists()) {
			mCurrentFolder = folder;
		}else if(mDefaultFolder!=null){
			mCurrentFolder = mDefaultFolder;
		}else{
			mCurrentFolder = Environment.getExternalStorageDirectory();
		}
		// If even the fallback does not exist, the adapter keeps its previous rows.
		if (mCurrentFolder.exists()) {
			List <FileItem> fileItems = new LinkedList<FileItem>();
			if (mCurrentFolder.getParent()!=null) {
				File parentFolder = new File(mCurrentFolder.getParent());
				// The parent row comes first and is left out at the root. With root /sdcard/maps,
				// no parent row appears at /sdcard/maps, but at /sdcard/maps/old a row for
				// /sdcard/maps is added.
				if (parentFolder.exists() && (mRootFolder==null ||!mRootFolder.equals(mCurrentFolder))) {
					fileItems.add(new FileItem(mContext,parentFolder));
				}
			}
			if (mCurrentFolder.isDirectory()) {
				
				File[] children = mCurrentFolder.listFiles();
				if (children != null) {

					// Directories sort ahead of files, and names compare with String.compareTo,
					// which is case-sensitive: "Zeta.txt" comes before "alpha.txt" because
					// upper-case letters have lower code points.
					Arrays.sort(children, new Comparator<File>() {
						@Override
						public int compare(File lhs, File rhs) {
							//Put directories first
							if (lhs!=null&&rhs!=null) {
								if (lhs.isDirectory()&&!rhs.isDirectory()) {
									return -1;
								}else if(rhs.isDirectory()&&!lhs.isDirectory()){
									return 1;
								}else{
									return lhs.getName().compareTo(rhs.getName());
								}
							}else{
								return 0;
							}
						}
					});

					for (int i = 0; i < children.length; i++) {
						
						// Only non-directories are marked selectable, and ViewHolder.updateIcon
						// uses that flag to pick the icon and text colour.
						boolean selectable = children[i].isDirectory()==false;
						
						// Only files are listed, subfolders are skipped
						if (selectable) {
							FileItem fileItem = new FileItem(mContext,children[i]);
							fileItem.setSelectable(selectable);
							fileItems.add(fileItem);
						}
					}
				}
				setCurrentFolderName(mCurrentFolder.getName());
			}else{
				// A path naming a file rather than a folder yields a single row for that file and
				// leaves the title unchanged.
				fileItems.add(new FileItem(mContext,mCurrentFolder));
			
			}
			mDefaultFolder = mCurrentFolder;
			mFilesAdapter.setFileItems(fileItems);
			mFilesAdapter.notifyDataSetChanged();
		}
	}

	public void setCurrentFolderName(String currentFolderName) {
		setTitle(currentFolderName);
	}

	public static interface OnFileSelectedListener {
		public void onFileSelected(Dialog dialog, File file);
	}

	class FilesAdapter extends BaseAdapter {
		final MyFilesDialog dialog;
		private List<FileItem> fileItems;

		FilesAdapter(MyFilesDialog d) {
			dialog = d;
		}

		public List<FileItem> getFileItems() {
			return fileItems;
		}

		public void setFileItems(List<FileItem> fileItems) {
			this.fileItems = fileItems;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fileItems != null ? fileItems.size() : 0;
		}

		@Override
		public FileItem getItem(int position) {
			return fileItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the holder kept in the tag
			// avoids repeating findViewById.
			if (v == null) {
				LayoutInflater vi = ((Activity) dialog.mContext).getLayoutInflater();
				v = vi.inflate(R.layout.list_item_filepick, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.itemIcon);
				holder.label = (TextView) v.findViewById(R.id.itemLabel);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.setFile(dialog.mContext,getItem(position));
			return v;
		}

	}

	static class ViewHolder {
		ImageView icon;
		TextView label;

		
		public void setFile(Context context,FileItem fileItem) {
			label.setText(fileItem.getFile().getName());
			updateIcon(context,fileItem);
		}

		/**
		 * Selectable entries get a folder or file icon by type, and other entries get the plain
		 * file icon; the text colour follows from comparing the chosen icon id.
		 */
		private void updateIcon(Context context, FileItem fileItem) {
			int icon;
			if (fileItem.isSelectable()) {
				if (fileItem.getFile()!=null&&fileItem.getFile().isDirectory()) {
					icon = R.drawable.folder_orange_big;
				}else{
					icon = R.drawable.file_blue_big;
				}
				
			}else{
				icon = R.drawable.file_big;
			}
			this.icon.setImageDrawable(context.getResources().getDrawable(icon));
			if (icon!=R.drawable.file_big) {
				this.label.setTextColor(context.getResources().getColor(R.color.list_item_fg));
			} else {
				this.label.setTextColor(context.getResources().getColor(R.color.list_item_fg_inverse));
			}
		}
		
	}

}
