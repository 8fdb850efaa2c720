/*
 * Changes the current user's avatar. updateHeadImage checks the chosen file and may compress and
 * rewrite it in place. PictrueFileUrl then uploads the file on a background thread. The returned
 * key, prefixed with JNIUtil.getQiNiuDomain(), is sent by update to HeadImageManager together with
 * the user id. Results update a LoadDialog, the cached account user and the ImageView. The
 * activity and icon fields are set in updateHeadImage and read later by update's callbacks, so
 * updateHeadImage must run first.
 */
package com.syrarel.umooc.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.manager.HeadImageManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.UserUtils;
import com.syrarel.umooc.view.LoadDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadImageUtil {

	private Activity activity;
	private ImageView icon;
	public void updateHeadImage(final String path, Activity context,
			ImageView icon) {
		this.activity = context;
		this.icon = icon;
		// If the image is rejected as too large, nothing happens at all: no dialog and no upload.
		if (isPictureIsOk(path)) {
			final LoadDialog dialog = DialogUtil.getLoadDialog(context);
			dialog.startLoading(ResourceUtils.getString(R.string.saving));
			LogUtil.err("正在保存===============");

			// getUrl runs on the upload thread. The failure branch switches to the UI thread to
			// close the dialog, and the success branch calls update from that thread.
			PictrueFileUrl(new File(path), new URLCallback() {

				@Override
				public void getUrl(String qiniuUrl, int progress) {
					// A failed upload has no key: the dialog closes with the failure message.
					if (qiniuUrl == null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.stopLoading(ResourceUtils.getString(R.string.hint_save_fail));
							}
						});
						return;
					}
					// The full avatar URL is the domain with the upload key appended.
					String url = JNIUtil.getQiNiuDomain() + qiniuUrl;
						update(url, dialog);
						
				}
			});
		}
	}

	public void update(final String url, final LoadDialog dialog) {
		final UserInfo userInfo = ManagerFactory.managerFactory()
				.accountManager().getAccount().getUser();
		// The request body is {"userId": ..., "avatarUrl": url}.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userInfo.getUserID());
			jsonObject.put("avatarUrl", url);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		
		HeadImageManager imageManager = new HeadImageManager(activity);
		imageManager.updateHeadImage(jsonObject.toString(),
				new HeadImageManager.HeadImageManagerCallBack() {

					@Override
					public void updateSucceed(boolean success) {
						dialog.stopLoading(ResourceUtils
								.getString(R.string.hint_save_success));

						// The cached account user gets the new URL, so later reads of the account
						// see the new avatar.
						ManagerFactory.managerFactory().accountManager()
								.getAccount().getUser().setAvatar(url);
						// The icon is redrawn only while the activity is alive; the saved state
						// above is updated either way.
						if (activity != null && !activity.isFinishing()) {
							UserUtils.setUserAvatar(activity, userInfo.getRole(),
									userInfo.getSex(), icon, url);
						}
					}

					@Override
					public void updateFail() {
						dialog.stopLoading(ResourceUtils
								.getString(R.string.hint_save_fail));

					}
				});

	}

	public interface URLCallback {
		public void getUrl(String url, int progress);
	}

	private void PictrueFileUrl(final File file, final URLCallback callback) {
		LogUtil.err("upload:" + file.getAbsoluteFile());
		// The upload runs on its own thread; the value 4 is passed to upload2Qiniu as it stands.
		new Thread() {
			@Override
			public void run() {
				String uploadedUrl = new UploadUtil().upload2Qiniu(file, 4,
						new UploadUtil.UploaderProgressInteger() {

							@Override
							public void onUploading(String key, double progress) {

								// The key is forwarded only when progress truncates to 1. For
								// example, 0.99 truncates to 0 and is skipped, while 1.0 fires. A
								// return value of "error" instead reports a null key with progress
								// 0.
								if ((int) progress == 1) {
									callback.getUrl(key, (int) progress);
								}
							}
						});
				LogUtil.err("uploadedUrl = " + uploadedUrl);
				if ("error".equals(uploadedUrl)) {
					callback.getUrl(null, 0);
				}
			}
		}.start();
	}

	private boolean isPictureIsOk(String path) {
		FileInputStream inputStream = null;
		Bitmap bm = null;
		try {
			inputStream = new FileInputStream(new File(path));
			bm = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (bm != null) {
			// Rejects bitmaps whose pixel buffer is over 6990506 bytes. For example, 1920x1080 at
			// 4 bytes per pixel has 7680 row bytes times 1080 rows, which is 8,294,400 bytes and
			// is rejected.
			if ((bm.getRowBytes() * bm.getHeight()) > 6990506) {
				return false;
			}
		}
		// An image over 100 KB as a quality-100 JPEG is compressed and written back over the
		// original path before upload.
		if (isNeedCompress(bm)) {

			bm = compressImage(bm);
			savePicture(path, bm);
		}
		return true;
	}

	private boolean isNeedCompress(final Bitmap bitmap) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到bos中

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Integer division in KB: 102,500 bytes gives 100 KB, which does not count as over.
		int sizeKb = bos.toByteArray().length / 1024;

		if (sizeKb > 100) {
			return true;
		} else {
			return false;
		}
	}

	private Bitmap compressImage(final Bitmap bitmap) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

		} catch (Exception e) {
			e.printStackTrace();

		}
		// The first pass encodes again at quality 100, and later passes use 90, 80 and so on,
		// until the JPEG is at most 100 KB. For example, if the sizes are 300, 300, 180 and 95 KB,
		// the loop stops after the quality-80 pass.
		int options = 100;

		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = null;
		try {
			isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		} catch (Exception e) {
			e.printStackTrace();

		}
		// The reduced JPEG is decoded back into a Bitmap, which savePicture encodes again.
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	private void savePicture(String fileName, Bitmap bm) {
		File f = new File(fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Overwrites the file at fileName with a quality-100 JPEG of the bitmap it is given.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
