/*
 * Plays a wobble animation with sounds when the phone is shaken hard or the image is tapped.
 * initViews builds one AnimationSet of five chained rotations, then sets up a SoundPool and an
 * accelerometer listener. Sensor events and image clicks both go through startAnim. The shared
 * isShake flag blocks new triggers from the moment an animation starts until 2 seconds after it
 * ends. onDestroy unregisters the sensor listener and releases the sound pool.
 */
package com.quanora.zhuanche.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;

public class ShakeActivity extends RxBaseActivity implements SensorEventListener,View.OnClickListener {
	private ImageView shakeIv;
	private SensorManager mSensorManager;
	private AnimationSet animationSet;//组合动画
	private final long duration_time=200;//动画时长
	private boolean isShake;
	private SoundPool mSoundPool;
	private SparseIntArray soundID;
	private Sensor mSensor;
	private CusToolbar cusToolbar;

	@Override
	public int getLayoutId() {
		return R.layout.activity_shake;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		shakeIv = (ImageView) findViewById(R.id.shake_iv);
		cusToolbar=(CusToolbar)findViewById(R.id.cus_toolbar);
		cusToolbar.setLeftBack(this);
		cusToolbar.setTitle("一键叫车");

		shakeIv.setOnClickListener(this);

		//创建组合动画并添加动画集合
		addRotateAnimation(0f, -12f, 0);
		// Each rotation starts where the previous one ended and is offset by its index times 200
		// ms. The swings therefore start at 0, 200, 400, 600 and 800 ms, and the whole wobble
		// lasts 1000 ms, narrowing from 12 to 6 degrees and ending at rest.
		addRotateAnimation(-12f, 12f, 1);
		addRotateAnimation(12f, -6f, 2);
		addRotateAnimation(-6f, 6f, 3);
		addRotateAnimation(6f, 0f, 4);

		initSoundAndSensor();
	}

	//初始化声音和重力感应
	private void initSoundAndSensor() {
		//初始化声音池
		soundID = new SparseIntArray();
		// SoundPool.Builder needs API 21, so level 20 and below fall back to the legacy
		// constructor. Both paths allow two simultaneous streams on the music stream.
		if (Build.VERSION.SDK_INT > 20) {
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(2);
			AudioAttributes.Builder attributes = new AudioAttributes.Builder();
			attributes.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			builder.setAudioAttributes(attributes.build());
			mSoundPool = builder.build();
		} else {
			mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
		}
		// Keys 1 and 2 hold the loaded ids of the start and end clips, and startAnim looks them up
		// by these keys.
		soundID.put(1,mSoundPool.load(this,R.raw.shake_start,1));
		soundID.put(2,mSoundPool.load(this,R.raw.shake_end,1));

		//初始化重力感应
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		try {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// The listener is registered here and unregistered in onDestroy.
			mSensorManager.registerListener(ShakeActivity.this, mSensor, SensorManager.SENSOR_DELAY_UI);
		}catch (Exception e){
			e.getStackTrace();
		}
	}

	/**
	 * @param start 动画开始角度
	 * @param end 动画结束角度
	 * @param index 第几个动画
	 */
	private void addRotateAnimation(float start, float end, int index) {
		if (animationSet == null){
			animationSet = new AnimationSet(true);
		}

		// The pivot is the view's left edge (x 0) at 80% of its height, so the image swings about
		// a point near its bottom-left corner.
		final RotateAnimation animation = new RotateAnimation(
				start,
				end,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.8f);
		animation.setDuration(duration_time);
		animation.setStartOffset(index * duration_time);
		animationSet.addAnimation(animation);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (isShake) {	//如果正在摇  不做处理。
			return;
		}
		float[] values = event.values;
		int sensorType = event.sensor.getType();

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Readings are in m/s². Gravity alone puts about 9.8 on one axis, so exceeding 18 on
			// any axis takes a jolt of nearly twice gravity.
			if (Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math.abs(values[2]) > 18) {
				startAnim();
			}
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	//开始动画
	private void startAnim() {
		if (!isShake) {
			isShake = true;
			shakeIv.startAnimation(animationSet);
			// The listener is set again on every start, replacing the one from the previous shake.
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mSoundPool.play(soundID.get(1),1,1,1,0,1f);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					//动画结束后2s之后才能再次响应摇一摇
					shakeIv.postDelayed(() -> isShake = false, 2000);
					mSoundPool.play(soundID.get(2),1,1,1,0,1f);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	  // The toolbar back button also uses this listener through setLeftBack(this), so any click
	  // other than the image closes the screen.
	  if(v.getId()==R.id.shake_iv){
      startAnim();
		  return;
    }
    finish();
	}

	@Override
	public boolean isEnableSwipe() {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		if (mSoundPool != null) {
			mSoundPool.release();
			// The field is nulled after release so the released pool is not reached again through
			// it.
			mSoundPool = null;
		}
		super.onDestroy();
	}
}
