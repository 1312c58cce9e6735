/*
 * Shows logo1.png from the assets on a white background as a splash screen. After three seconds it
 * starts UnityPlayerProxyActivity and finishes itself, so Back does not return to the logo.
 */
package org.belvaren.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.unity3d.player.UnityPlayerProxyActivity;

import java.io.IOException;
import java.io.InputStream;

public class LogoActivity1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView image = new ImageView(this);
		// 定义ImageView组件
		image.setScaleType(ScaleType.FIT_CENTER);
		// If the asset cannot be opened, the trace is printed and only the white background shows;
		// the timer below still runs.
		try {
			// 打开Asset目录下的背景图片
			InputStream ims = getAssets().open("logo1.png");
			// 将图片设置为ImageView组件显示的图片
			image.setImageBitmap(BitmapFactory.decodeStream(ims));
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		image.setBackgroundColor(Color.WHITE);
		setContentView(image);

		// 显示标志三秒后跳转到Unity的Activity
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Sleeping on a background thread keeps the UI thread free to draw the logo
					// during the three-second wait.
					Thread.sleep(3000);
					Intent intent = new Intent(LogoActivity1.this,
							UnityPlayerProxyActivity.class);
					startActivity(intent);
					LogoActivity1.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}


}
