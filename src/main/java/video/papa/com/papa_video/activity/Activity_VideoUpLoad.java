/*
 * Lets the user describe a recorded video or audio clip and pick its cover, then hands the job to
 * UploadingService by a local broadcast and closes. onCreate reads the "type" extra. "video"
 * brings both a file path and a cover path; any other type brings "audio_path", which is reused as
 * videoPath, along with a dialog for choosing a cover from the gallery or camera. Results come
 * back through onActivityResult, which shows a compressed preview and records the cover path in
 * video_image. uploadFile checks the caption and the cover before sending.
 */
package video.papa.com.papa_video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.service.UploadingService;
import video.papa.com.papa_video.utils.BitmapUitls;
import video.papa.com.papa_video.utils.FileUtils;
import video.papa.com.papa_video.view.ToasUtils;

/**
 * 上传视频
 */
public class Activity_VideoUpLoad extends BaseActivity implements View.OnClickListener {
	private TextView send_video, title_tv, audio_mesg;
	private ImageView upload_video_imageView;

	//视频路径
	private String videoPath;
	//数据类型
	private String type;
	//视频编辑显示框
	private EditText upload_video_info;

	//视频封面
	private String video_image = null;
	// 声音地址
	private String audio_path;

	//相机相册选择器
	private Dialog audioGetPicDialog;

	//选择相机的图片文件名
	private File imageCameraFile;

	@Override
	public int setLayoutView() {

		return R.layout.activity_videoupload;
	}

	@Override
	public void onCreate() {
		((TextView) findViewById(R.id.title_tv)).setText("上传");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Started with the page, so its receiver is registered before the send's broadcast.
		startService(new Intent(Activity_VideoUpLoad.this, UploadingService.class));
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras with a "type" entry; only the exact string "video" selects
		// video mode.
		type = extras.getString("type");
		if (type.equals("video")) {
			videoPath = extras.getString("video_file_path");
			video_image = extras.getString("video_image_path");
			if (TextUtils.isEmpty(videoPath)) {
				ToasUtils.showToas("视频地址为空！", ToasUtils.Type_Error);
			}
		} else {
			audio_path = extras.getString("audio_path");
			// Without an audio path the dialog is never built, so tapping the cover image does
			// nothing, because onClick checks for null.
			if (audio_path == null) {
				ToasUtils.showToas("声音地址为空！", ToasUtils.Type_Error);
			} else {
				videoPath = audio_path;
				audioGetPicDialog = new Dialog(this, R.style.MyDialogStyleTop);
				audioGetPicDialog.setContentView(R.layout.dialog_audio_getpic);
				audioGetPicDialog.findViewById(R.id.dialog_add_getpic_selectphoto).setOnClickListener(this);
				audioGetPicDialog.findViewById(R.id.dialog_add_getpic_selectcamera).setOnClickListener(this);
			}
		}
	}

	@Override
	public void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		upload_video_imageView = (ImageView) findViewById(R.id.upload_video_image);
		findViewById(R.id.upload_send_video).setOnClickListener(this);
		upload_video_info = (EditText) findViewById(R.id.upload_video_infos);
		audio_mesg = (TextView) findViewById(R.id.upload_audio_mesg);
		if (type.equals("video")) {
			title_tv.setText("分享视频");

			try {
				// Video mode decodes the cover from its file path and shows a compressed copy; a
				// read failure leaves the image view empty.
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(video_image))));
				Bitmap bitmap1 = BitmapUitls.comp(bitmap);
				upload_video_imageView.setImageBitmap(bitmap1);
			} catch (IOException e) {

			}
			audio_mesg.setVisibility(View.INVISIBLE);
		} else {
			audio_mesg.setVisibility(View.VISIBLE);
			// Only audio mode makes the cover clickable.
			upload_video_imageView.setOnClickListener(this);
			title_tv.setText("分享声音");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.upload_video_image://选择视频/音频图片
				if (audioGetPicDialog != null) {
					audioGetPicDialog.show();
				}
				break;
			case R.id.upload_send_video://发送视频/音频
				uploadFile();
				break;
			// These two ids belong to the dialog's layout, and their listeners exist only once the
			// dialog is built, so audioGetPicDialog is non-null here.
			case R.id.dialog_add_getpic_selectphoto://本地照片
				audioGetPicDialog.dismiss();
				selectPhoto();
				break;
			case R.id.dialog_add_getpic_selectcamera://相机照片
				audioGetPicDialog.dismiss();
				selectCamera();
				break;
		}
	}

	/**
	 * 启动相机
	 */
	private void selectCamera() {
		Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, getCmaeraFile());
		// Request code 1 marks a camera result and 0 a gallery result in onActivityResult.
		startActivityForResult(intent_camera, 1);
	}

	/**
	 * camera 输出的文件
	 *
	 * @return
	 */
	public Uri getCmaeraFile() {
		// The name is the current time in milliseconds plus "Camer.jpg", placed in the directory
		// FileUtils.getDoneVideoPath returns.
		imageCameraFile = new File(FileUtils.getDoneVideoPath(), System.currentTimeMillis() + "Camer.jpg");
		if (!imageCameraFile.exists()) {
			try {
				// A failure to create the file is only printed; the Uri is returned either way.
				imageCameraFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Uri.fromFile(imageCameraFile);
	}

	/**
	 * 启动选择相册intent
	 */
	private void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//相册选择
		if (data != null) {
			Uri uri = data.getData();
			// Gallery result: the chosen image is decoded and previewed, and the cover path
			// becomes the file BitmapUitls.getImageFile reports rather than the picked Uri.
			if (requestCode == 0) {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
					Bitmap bitmap1 = BitmapUitls.comp(bitmap);
					upload_video_imageView.setImageBitmap(bitmap1);
					video_image = BitmapUitls.getImageFile().getAbsolutePath();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		//相机选择
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				InputStream in = getContentResolver().openInputStream(Uri.fromFile(imageCameraFile));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				Bitmap bitmap1 = BitmapUitls.comp(bitmap);
				upload_video_imageView.setImageBitmap(bitmap1);
				video_image = imageCameraFile.getAbsolutePath();


			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs after every result, including cancelled ones.
		audio_mesg.setVisibility(View.INVISIBLE);
	}


	/**
	 * 上传视频/音频
	 */
	private void uploadFile() {
		// The caption is trimmed, so whitespace alone counts as empty.
		String video_info = upload_video_info.getText().toString().trim();
		if (TextUtils.isEmpty(video_info)) {
			ToasUtils.showToas("视频信息不能为空", ToasUtils.Type_Error);
		} else {
			if (video_image == null) {
				ToasUtils.showToas("为你的作品添加一张封面", ToasUtils.Type_Error);
			} else {
				// Non-video types are sent as "mp3"; the receiver gets the caption, the media path
				// and the cover path under these keys.
				Intent intent_uploadvideo = new Intent("UPLOD_VIDEO");
				if (type.equals("video")) {
					intent_uploadvideo.putExtra("type", "video");
				} else {
					intent_uploadvideo.putExtra("type", "mp3");
				}
				intent_uploadvideo.putExtra("video_info", video_info);
				intent_uploadvideo.putExtra("video_path", videoPath);
				intent_uploadvideo.putExtra("video_image", video_image);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent_uploadvideo);
				// The page closes right after sending, and the upload itself is left to whoever
				// receives the broadcast.
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		video_image = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
				KeyEvent.ACTION_DOWN) {
			finish();
			// Back is consumed here and closes the page; other keys go to the superclass.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can time visits to this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
