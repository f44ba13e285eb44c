/*
 * Shows one bundled drawable blurred: initView decodes the image resource and passes it, with the
 * value 15 and the host activity, to a bitmap utility, then sets the returned bitmap on the image
 * view.
 */
package video.papa.com.papa_video.findgragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseFragment;
import video.papa.com.papa_video.utils.BitmapUitls;

/**
 *                                   	发现的模糊图片
 */
public class FindFragment_AnxFind extends BaseFragment {
	
	private ImageView anx_ns_image;

	@Override
	public int setContentView() {
		return R.layout.findfragment_anxfind;
	}

	@Override
	public void initView() {
		
		anx_ns_image = (ImageView) view.findViewById(R.id.anx_ns_image);
		
		Bitmap src = BitmapFactory.decodeResource(getResources(), R.mipmap.ns1);
		anx_ns_image.setImageBitmap(BitmapUitls.getBurleImage(src, 15, activity));
	}

}
