/*
 * Lets the user pick images from the device's media store, shown as a grid, and optionally take a
 * new picture or crop one, then hands the choice back to the caller as a result. PhotoFolderPopup
 * loads the folders. The activity shows folder 0 first and swaps the grid's backing list when
 * another folder is picked. Intent extras set the mode: with a maximum of one, a tap returns a
 * single Photo under "PHOTO"; otherwise taps toggle a shared selection that the complete button
 * returns as "PHOTOS". Camera and crop run through startActivityForResult, and currentPhoto holds
 * the target file until onActivityResult reads it.
 */
package com.eldetec.android.photoview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.photoview.entity.Photo;
import com.eldetec.android.photoview.entity.PhotoFolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.R;

public class PhotoActivity extends GeekActivity implements PhotoCode {

	/**
	 * Folder the camera capture is told to write into; getCurrentPhoto builds its file names under
	 * this path.
	 */
	private static final String CAMERA_PATH = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera/";
	private static final String CUT_PATH = Environment
			.getExternalStorageDirectory() + "/DCIM/Cut/";

	/**
	 * Request codes that let onActivityResult tell a finished capture from a finished crop.
	 */
	private static final int TAKE_PICTURE = 0x000001;
	private static final int CUT_PICTURE = 0x000002;

	private View backV;
	private GridView photoGv;
	private TextView showFolderTv;
	private TextView completeBtn;
	private PhotoFolderPopup folderPopup;
	private BaseAdapter gridAdapter;
	/**
	 * The list behind the grid. It is the chosen folder's own list, not a copy, so the camera tile
	 * and new captures inserted here also land in that folder.
	 */
	private List<Photo> photos;
	/**
	 * Photos chosen in multi-select mode, in selection order. The selection is kept across folder
	 * switches, and the grid marks any photo it contains.
	 */
	private List<Photo> selectPhotos;
	private TextView previewTv;
	private int maxPhotoNum = 1;
	private boolean isCrop = false;
	private boolean isCamera = true;
	/**
	 * -1 means no fixed ratio; cropPhoto passes the aspect only when both values are above zero.
	 */
	private int aspectX = -1;
	private int aspectY = -1;

	/**
	 * Target file of the capture or crop now running. It is set just before each
	 * startActivityForResult and read back in onActivityResult.
	 */
	private Photo currentPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initViews();
		folderPopup = new PhotoFolderPopup(mActivity, new Handler());
		// Folder 0 is the all-images folder that PhotoFolderPopup always places first, so the grid
		// starts with every image.
		photos = folderPopup.getFolder(0).getPhotoList();
		initIntentData();
		if (isCamera) {
			Photo photo = new Photo();
			photo.setPhotoPath("drawable://" + R.drawable.ic_camera);
			photos.add(0, photo);
		}
		gridAdapter = new GridAdapter();
		photoGv.setAdapter(gridAdapter);
		photoGv.setOnItemClickListener(gridItemClickListener);
		folderPopup.setSelectListener(selectListener);
		backV.setOnClickListener(clickListener);
		showFolderTv.setOnClickListener(clickListener);
		previewTv.setOnClickListener(clickListener);
		completeBtn.setOnClickListener(clickListener);
		// initText has to run after initViews and initIntentData, since it uses the buttons and
		// reads maxPhotoNum, which it may clamp to 1.
		selectPhotos = new ArrayList<Photo>();
		initText(selectPhotos.size());
	}

	private void initViews() {
		backV = findViewById(R.id.back);
		photoGv = findViewById(R.id.grid_view);
		showFolderTv = findViewById(R.id.show_folder);
		completeBtn = findViewById(R.id.complete);
		previewTv = findViewById(R.id.preview);
	}

	private void initIntentData() {
		Intent intent = getIntent();
		// Defaults are one photo, no crop, free aspect ratio and the camera tile shown.
		maxPhotoNum = intent.getIntExtra("SELECT_PHOTO_NUM", 1);
		isCrop = intent.getBooleanExtra("CROP_PHTOT", false);
		aspectX = intent.getIntExtra("RATIO_X", -1);
		aspectY = intent.getIntExtra("RATIO_Y", -1);
		isCamera = intent.getBooleanExtra("CAMERA", true);
	}

	private void initText(int selectSize) {
		// A maximum of zero or less is treated as single-pick. The complete and preview buttons
		// are hidden there because a tap returns at once.
		if (maxPhotoNum <= 1) {
			maxPhotoNum = 1;
			completeBtn.setVisibility(View.GONE);
			previewTv.setVisibility(View.GONE);
		} else {
			// Shows the selected count over the maximum, e.g. 2 picked with a limit of 9 reads
			// (2/9); the preview label shows a count only once something is picked.
			completeBtn.setText("完成(" + selectSize + "/" + maxPhotoNum + ")");
			if (selectSize > 0) {
				previewTv.setText("预览(" + selectSize + ")");
			} else {
				previewTv.setText("预览");
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back) {
				mActivity.finish();
			} else if (v.getId() == R.id.show_folder) {
				if (folderPopup.isShowing()) {
					folderPopup.dismiss();
				} else {
					folderPopup.showAtLocation(showFolderTv, Gravity.BOTTOM, 0,
							Window.toPx(48));
				}
			} else if (v.getId() == R.id.preview) {
				// The live selection list is passed as the Serializable extra that PreviewActivity
				// reads under PHOTOS.
				if (selectPhotos.size() > 0) {
					Intent intent = new Intent(mActivity, PreviewActivity.class);
					intent.putExtra(PreviewActivity.PHOTOS,
							(Serializable) selectPhotos);
					startActivity(intent);
				} else {
					PrintUtil.toastMakeText("请选择照片");
				}
			} else if (v.getId() == R.id.complete) {
				if (selectPhotos.size() > 0) {
					returnPhoto("PHOTOS", (Serializable) selectPhotos);
				} else {
					PrintUtil.toastMakeText("请选择照片");
				}
			}
		}

	};

	/**
	 * Grid adapter over whatever list photos points at when it is queried; the position serves as
	 * both the item and the id.
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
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
			// Recycled cells keep their ViewHandler in the tag, so findViewById runs only when a
			// cell is first inflated.
			ViewHandler handler;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_photo, null);
				handler = new ViewHandler(convertView);
				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();
			}

			Photo photo = photos.get(position);
			if (photo.getPhotoPath().contains("drawable://")) {
				handler.selectV.setVisibility(View.GONE);
				GeekBitmap.display(handler.photoIv, photo.getPhotoPath());
			} else {
				// The select mark is hidden in single-pick mode, where a tap returns the photo
				// instead of toggling it.
				handler.selectV.setVisibility(maxPhotoNum == 1 ? View.GONE
						: View.VISIBLE);
				GeekBitmap.display(handler.photoIv,
						"file://" + photo.getPhotoPath());
			}

			if (selectPhotos.contains(photo)) {
				handler.selectV.setBackgroundResource(R.drawable.ic_select_on);
			} else {
				handler.selectV.setBackgroundResource(R.drawable.ic_select);
			}

			return convertView;
		}

		private class ViewHandler {
			private ImageView photoIv;
			private View selectV;

			public ViewHandler(View convertView) {
				photoIv = convertView.findViewById(R.id.photo);
				selectV = convertView.findViewById(R.id.select);
			}
		}
	}

	private PhotoFolderPopup.PhotoFolderSelectListener selectListener = new PhotoFolderPopup.PhotoFolderSelectListener() {

		@Override
		public void onItemSelect(PhotoFolder folder) {
			// Points the grid at the chosen folder's list. The selection is left as it is, so
			// photos picked in other folders stay selected.
			photos = folder.getPhotoList();
			gridAdapter.notifyDataSetChanged();
			showFolderTv.setText(folder.getFolderName());
		}
	};

	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Photo photo = photos.get(position);
			if (photo.getPhotoPath().contains("drawable://")) {
				// Each capture gets a fresh timestamped target passed as EXTRA_OUTPUT, so the
				// camera writes the full image to that file; return-data is off.
				currentPhoto = getCurrentPhoto();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.parse("file://" + currentPhoto.getPhotoPath()));
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("return-data", false);
				mActivity.startActivityForResult(intent, TAKE_PICTURE);
			} else {
				// Crop mode takes priority over selection: the tapped photo goes to the cropper,
				// and the cropped file is what gets returned.
				if (isCrop) {
					cropPhoto(photo.getPhotoPath());
				} else {
					if (maxPhotoNum == 1) {
						returnPhoto("PHOTO", photo);
					} else {
						if (selectPhotos.contains(photo)) {
							selectPhotos.remove(photo);
						} else {
							// When the selection is full, a tap on an unselected photo is ignored
							// and nothing is redrawn.
							if (selectPhotos.size() < maxPhotoNum) {
								selectPhotos.add(photo);
							} else {
								return;
							}
						}
						gridAdapter.notifyDataSetChanged();
						initText(selectPhotos.size());
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. For a crop, cropPhoto has already moved currentPhoto to
		// the cut file, so the scan and the returned Photo refer to the cropped image.
		if (resultCode == RESULT_OK) {
			sendScannerBroad(currentPhoto.getPhotoPath());
			switch (requestCode) {
			case TAKE_PICTURE:
				if (isCrop) {
					cropPhoto(currentPhoto.getPhotoPath());
				} else {
					if (maxPhotoNum == 1) {
						returnPhoto("PHOTO", currentPhoto);
					} else {
						// In multi-pick mode the new picture is copied into a fresh Photo and
						// selected at the front if there is room.
						Photo photo = new Photo();
						photo.setDateTaken(currentPhoto.getDateTaken());
						photo.setPhotoPath(currentPhoto.getPhotoPath());
						if (selectPhotos.size() < maxPhotoNum) {
							selectPhotos.add(0, photo);
							initText(selectPhotos.size());
						}
						// Index 1 places the capture right after the camera tile at 0. Captures
						// start only from that tile, which lives in the all-images list.
						photos.add(1, photo);
						gridAdapter.notifyDataSetChanged();
					}
				}
				break;
			case CUT_PICTURE:
				returnPhoto("PHOTO", currentPhoto);
				break;
			default:
				break;
			}
		}
	}

	private void cropPhoto(String path) {
		// Starts the platform crop action on the source file; the result is written to a new file
		// under CUT_PATH instead of being returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.parse("file://" + path), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		if (aspectX > 0 && aspectY > 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		// currentPhoto is replaced before launching, so onActivityResult returns the cropped file
		// rather than the source.
		currentPhoto = getCutPhoto();
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse("file://" + currentPhoto.getPhotoPath()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		mActivity.startActivityForResult(intent, CUT_PICTURE);
	}

	private void sendScannerBroad(String path) {
		// Asks the media scanner to index the new file so it appears in later MediaStore queries,
		// such as the next folder load.
		Intent scannerBroad = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path));
		scannerBroad.setData(uri);
		mActivity.sendBroadcast(scannerBroad);
	}

	private Photo getCurrentPhoto() {
		// File names carry the current time to the second: IMG_, then the yyyyMMdd_HHmmss stamp,
		// then .jpg.
		Date imageDate = new Date();
		String imageId = "IMG_"
				+ TimeUtil.parseString("yyyyMMdd_HHmmss", imageDate);
		String imagePath = CAMERA_PATH + imageId + ".jpg";
		Photo photo = new Photo();
		photo.setDateTaken(imageDate);
		photo.setPhotoPath(imagePath);
		return photo;
	}

	private Photo getCutPhoto() {
		Date imageDate = new Date();
		String imageId = "CUT_"
				+ TimeUtil.parseString("yyyyMMdd_HHmmss", imageDate);
		// The cut folder is created here if it is missing, before its path is handed out.
		File file = new File(CUT_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		String imagePath = CUT_PATH + imageId + ".jpg";
		Photo photo = new Photo();
		photo.setDateTaken(imageDate);
		photo.setPhotoPath(imagePath);
		return photo;
	}

	private void returnPhoto(String name, Serializable object) {
		// The launching intent is reused as the result, so its original extras travel back along
		// with the picked photo or list.
		Intent intent = getIntent();
		intent.putExtra(name, object);
		setResult(RESULT_OK, intent);
		mActivity.finish();
	}

}
