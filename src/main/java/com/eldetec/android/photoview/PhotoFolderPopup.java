/*
 * Pop-up list of image folders, built once from the media store at construction, with an
 * all-images entry first and one entry per bucket after it. The list slides in when shown. On
 * dismiss it slides out, and the Handler passed in delays the real close. Tapping a different
 * folder redraws the check mark and reports the PhotoFolder to the registered listener, which in
 * PhotoActivity swaps the grid's list. Callers get the folder objects and their photo lists
 * through getFolder as shared references, not copies.
 */
package com.eldetec.android.photoview;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.photoview.entity.Photo;
import com.eldetec.android.photoview.entity.PhotoFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.R;

public class PhotoFolderPopup extends GeekPopupWindow {

	private List<PhotoFolder> photoFolders;
	private ListView photoFolderLv;
	private BaseAdapter listAdapter;
	/**
	 * Starts at 0 to match the all-images folder that PhotoActivity shows first.
	 */
	private int selectFolderPosition = 0;
	private PhotoFolderSelectListener selectListener;
	/**
	 * Used only to delay the real dismiss until after the list's exit animation has started.
	 */
	private Handler handler;

	public PhotoFolderPopup(GeekActivity mActivity, Handler handler) {
		super(mActivity);
		// The height is the screen height minus Window.toPx(121), and the width fills the parent.
		setContentView(R.layout.popup_photo_folder, ViewGroup.LayoutParams.MATCH_PARENT,
				Window.getHeight() - Window.toPx(121), true);
		photoFolderLv = (ListView) findViewById(R.id.photo_folder);
		this.handler = handler;
		// Loads every folder synchronously on the calling thread during construction, so the
		// folder list stays fixed for the life of this popup.
		photoFolders = getAllPhotoFolder(mActivity);
		listAdapter = new ListAdapter();
		photoFolderLv.setAdapter(listAdapter);
		photoFolderLv.setOnItemClickListener(listItemClickListener);
	}

	public PhotoFolder getFolder(int position) {
		// Index 0 always exists because getAllPhotoFolder adds the all-images folder before it
		// queries.
		return photoFolders.get(position);
	}

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the folder that is already selected only closes the popup; the listener
			// hears only real changes.
			if (selectFolderPosition != position) {
				selectFolderPosition = position;
				listAdapter.notifyDataSetChanged();
				PhotoFolder folder = getFolder(position);
				if (selectListener != null) {
					selectListener.onItemSelect(folder);
				}
			}
			dismiss();
		}
	};

	public void setSelectListener(PhotoFolderSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Shows the window first, then slides the list in from the bottom.
		photoFolderLv.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.bottom_in));
		photoFolderLv.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		// The list is hidden with its exit animation started, and the window itself closes 300 ms
		// later through the handler.
		photoFolderLv.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.bottom_out));
		photoFolderLv.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// super.dismiss is named through the outer class so the Runnable reaches
				// GeekPopupWindow's close, not this override, which would post again.
				PhotoFolderPopup.super.dismiss();
			}
		}, 300);
	}

	public interface PhotoFolderSelectListener {

		void onItemSelect(PhotoFolder folder);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler handler;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_photo_folder,
						null);
				handler = new ViewHandler(convertView);
				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();
			}

			PhotoFolder folder = photoFolders.get(position);
			Photo photo = folder.getCoverPhoto();
			// 没有图片时文件夹没有封面
			if (photo != null) {
				GeekBitmap.display(handler.photoIv, "file://" + photo.getPhotoPath());
			}
			handler.folderNameTv.setText(folder.getFolderName());
			handler.folderSizeTv
					.setText(folder.getPhotoList().size() + "张");
			// Only the row at selectFolderPosition shows its check mark; recycled rows are reset
			// explicitly either way.
			if (selectFolderPosition == position) {
				handler.selectV.setVisibility(View.VISIBLE);
			} else {
				handler.selectV.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHandler {

			private ImageView photoIv;
			private TextView folderNameTv;
			private TextView folderSizeTv;
			private View selectV;

			public ViewHandler(View convertView) {
				photoIv = convertView.findViewById(R.id.photo);
				folderNameTv = convertView.findViewById(R.id.folder_name);
				folderSizeTv = convertView.findViewById(R.id.folder_size);
				selectV = convertView.findViewById(R.id.select);
			}

		}
	}

	/**
	 * Rows arrive newest first by DATE_TAKEN, so each folder's first photo is its newest and
	 * becomes its cover, and folders follow the order of their newest photo. Example: rows A in
	 * bucket 5, B in bucket 7 and C in bucket 5 give all-images [A, B, C] with cover A, then
	 * bucket 5 [A, C] and bucket 7 [B].
	 */
	public List<PhotoFolder> getAllPhotoFolder(Context context) {
		List<PhotoFolder> allFolderList = new ArrayList<PhotoFolder>();
		String[] projectionPhotos = { Media._ID,
				Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA,
				Media.DATE_TAKEN, Media.ORIENTATION, Media.DATA };
		ArrayList<PhotoFolder> allPhotoFolderList = new ArrayList<PhotoFolder>();
		HashMap<Integer, PhotoFolder> bucketMap = new HashMap<Integer, PhotoFolder>();
		Cursor cursor = null;
		// The all-images folder takes id 0 and is added before the query, so it is listed even
		// when nothing is found or the query fails.
		PhotoFolder allPhotoFolder = new PhotoFolder();
		allPhotoFolder.setFolderId(0);
		allPhotoFolder.setFolderName("全部图片");
		allPhotoFolder.setPhotoList(new ArrayList<Photo>());
		allPhotoFolderList.add(0, allPhotoFolder);
		try {
			cursor = Media.query(context.getContentResolver(),
					Media.EXTERNAL_CONTENT_URI, projectionPhotos, "", null,
					Media.DATE_TAKEN + " DESC");
			// moveToFirst is false on an empty result, which leaves just the all-images folder.
			if (cursor != null && cursor.moveToFirst()) {
				int bucketNameColumn = cursor
						.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
				int bucketIdColumn = cursor.getColumnIndex(Media.BUCKET_ID);
				do {
					int bucketId = cursor.getInt(bucketIdColumn);
					String bucketName = cursor.getString(bucketNameColumn);
					int dataColumn = cursor.getColumnIndex(Media.DATA);
					int imageIdColumn = cursor.getColumnIndex(Media._ID);
					int dateTakenColumn = cursor.getColumnIndex(Media.DATE_TAKEN);
					int thumbImageColumn = cursor.getColumnIndex(Media.DATA);
					int imageId = cursor.getInt(imageIdColumn);
					String path = cursor.getString(dataColumn);
					long taken = cursor.getLong(dateTakenColumn);
					String thumb = cursor.getString(thumbImageColumn);
					// 文件存在才保存路径
					File file = new File(path);
					// Rows whose file is gone or empty are dropped from every folder.
					if (file.exists() && file.length() > 0) {
						Photo photo = new Photo();
						photo.setPhotoId(imageId);
						photo.setPhotoPath(path);
						photo.setDateTaken(new Date(taken));
						photo.setThumbPath(thumb);
						// 所有图片
						if (allPhotoFolder.getCoverPhoto() == null) {
							allPhotoFolder.setCoverPhoto(photo);
						}
						allPhotoFolder.getPhotoList().add(photo);
						// 图片文件夹
						PhotoFolder photoFolder = bucketMap.get(bucketId);
						if (photoFolder == null) {
							photoFolder = new PhotoFolder();
							photoFolder.setPhotoList(new ArrayList<Photo>());
							photoFolder.setFolderId(bucketId);
							photoFolder.setFolderName(bucketName);
							photoFolder.setCoverPhoto(photo);
							bucketMap.put(bucketId, photoFolder);
							allPhotoFolderList.add(photoFolder);
						}
						photoFolder.getPhotoList().add(photo);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			// The cursor is closed in every case; an exception mid-scan keeps the folders built up
			// to that row.
			if (cursor != null) {
				cursor.close();
			}
		}
		allFolderList.addAll(allPhotoFolderList);
		return allFolderList;
	}
}
