/*
 * Records microphone audio as AMR_NB segments, joins them into one mix file, and plays that file
 * back before handing its path to the upload screen. Each tap on the record button toggles
 * startRecord. A null recorder starts a new segment file and appends it to mList. A live recorder
 * is stopped, and audioMix then rebuilds maxFile from all segments. Two runnables on the shared
 * handler drive the seek bar: one counts recorded seconds while isPasu is false, the other follows
 * the playback position while the player plays. The play and finish buttons are made visible only
 * after a stop, when maxFile has been written.
 */
package video.papa.com.papa_video.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.utils.FileUtils;

/**
 * 录制音频
 */
public class Activity_Record extends BaseActivity implements View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {
    private ImageView record, record_play, record_finsh, record_delete;
    private TextView mesgTextView, currTimeTextView, totleTimeTextView;
    private MediaRecorder mediaRecorder;
    private File fileRecord, maxFile;
    private SeekBar mediacontroller_seekbar;
    private MediaPlayer mediaplayer;
    private LinearLayout record_linearLayout;
    private ImageView record_audio_anim;
    private ObjectAnimator oARecord;
    /**
     * True while no recording runs; it starts true, so the tick runnable stays idle and audioMix
     * writes only after a stop.
     */
    private boolean isPasu = true;
    /**
     * Segment files of the current session in recording order; audioMix joins them, and upload,
     * delete and back all remove them from disk.
     */
    private List<File> mList = new ArrayList<File>();
    private boolean isPlay = false;
    /**
     * Recording limit in seconds, also the seek bar maximum while recording; shortTime is the
     * minimum number of seconds before upload is offered.
     */
    private int RecordTime = 120;
    private int shortTime = 5;
    private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    /**
     * Seconds recorded so far across all segments of the session, raised once per tick by
     * MyRunnable and reset only by deleteRecord.
     */
    private int position = 0;
    private final Handler handle = new Handler();
    private MyRunnable myRunnable = null;
    private MyRunnablePlayer myRunnablePlayer = null;
    /**
     * Removes both runnables from handle when any message arrives; onDestroy sends one so no tick
     * touches the views after the activity ends.
     */
    private Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handle.removeCallbacks(myRunnable);
            handle.removeCallbacks(myRunnablePlayer);
        }
    };

    @Override
    public int setLayoutView() {
        return R.layout.activity_record;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {
        ((TextView) (findViewById(R.id.title_tv))).setText("录音");
        record = (ImageView) findViewById(R.id.activity_record);
        record_play = (ImageView) findViewById(R.id.activity_record_play);
        record_finsh = (ImageView) findViewById(R.id.activity_record_finsh);
        record_delete = (ImageView) findViewById(R.id.activity_record_delete);
        record_linearLayout = (LinearLayout) findViewById(R.id.record_linearLayout);
        currTimeTextView = (TextView) findViewById(R.id.record_audio_pos_text);
        totleTimeTextView = (TextView) findViewById(R.id.record_audio_totle_time_text);
        mesgTextView = (TextView) findViewById(R.id.activity_record_mesg);
        mediacontroller_seekbar = (SeekBar) findViewById(R.id.recore_audio_seekbar);
        record_audio_anim = (ImageView) findViewById(R.id.record_audio_anim);
        mediacontroller_seekbar.setMax(RecordTime);
        currTimeTextView.setText("0秒");
        totleTimeTextView.setText(RecordTime + "秒");
        record_play.setOnClickListener(this);
        record_finsh.setOnClickListener(this);
        record_delete.setOnClickListener(this);
        record.setOnClickListener(this);
        // One full turn of the disc every 2 seconds, repeated 10 times after the first run; pause
        // and start freeze and resume it.
        oARecord = ObjectAnimator.ofFloat(record_audio_anim, "rotation", new float[]{0, 359.0f});
        oARecord.setInterpolator(new LinearInterpolator());
        oARecord.setDuration(2000l);
        oARecord.setRepeatCount(10);
        oARecord.setRepeatMode(ObjectAnimator.RESTART);
    }

    @Override
    public void onClick(View v) {
        // The record button releases any player before startRecord toggles recording, so a later
        // play tap builds a new player on the newly mixed maxFile.
        switch (v.getId()) {
            case R.id.activity_record_play:
                playerAudio(maxFile);
                break;
            case R.id.activity_record_delete:
                deleteRecord();
                break;
            case R.id.activity_record:
                stopplayerAudio();
                startRecord();
                break;
            case R.id.activity_record_finsh:
                gotoUpLoad();
                break;

            default:
                break;
        }
    }

    /**
     * Deletes the segment files, keeping only the joined maxFile, and passes its path with type
     * mp3 to the upload activity before closing this one.
     */
    private void gotoUpLoad() {
        oARecord.pause();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isFile() && mList.get(i).exists()) {
                mList.get(i).delete();
            }
        }
        mList.clear();
        Intent intent = new Intent(Activity_Record.this, Activity_VideoUpLoad.class);
        intent.putExtra("type", "mp3");
        intent.putExtra("audio_path", maxFile.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    /**
     * Resets the session: stops playback, deletes every segment and the mix, zeroes the second
     * counter and returns buttons and labels to their start state.
     */
    private void deleteRecord() {
        stopplayerAudio();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isFile() && mList.get(i).exists()) {
                mList.get(i).delete();
            }
        }
        mList.clear();
        if (maxFile != null && maxFile.exists()) {
            maxFile.delete();
        }
        mesgTextView.setVisibility(View.INVISIBLE);
        mesgTextView.setText("");
        position = 0;
        record.setVisibility(View.VISIBLE);
        record.setSelected(false);
        record_delete.setVisibility(View.INVISIBLE);
        record_play.setVisibility(View.INVISIBLE);
        record_finsh.setVisibility(View.INVISIBLE);
        totleTimeTextView.setText("00:00");
        currTimeTextView.setText("00:00");
        mediacontroller_seekbar.setProgress(0);
    }

    /**
     * Works as a toggle keyed on mediaRecorder: null starts a new segment, non-null stops the
     * current one; audioMix is called after both branches but writes only when isPasu is true.
     */
    private void startRecord() {
        try {
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                // Each segment gets its own timestamped file and is added to mList before
                // recording starts, so audioMix joins segments in the order they were taken.
                fileRecord = new File(FileUtils.getDoneVideoPath() + "/" + System.currentTimeMillis() + ".arm");
                creaMaxFiler();
                mList.add(fileRecord);
                mediaRecorder.setOutputFile(fileRecord.getAbsolutePath());
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.prepare();
                mediaRecorder.start();
                isPasu = false;
                record.setSelected(true);
                isPlay = false;
                record_delete.setVisibility(View.INVISIBLE);
                record_finsh.setVisibility(View.INVISIBLE);
                totleTimeTextView.setText(RecordTime + "秒");
                // Restarts the one-second tick, which continues position from where the previous
                // segment stopped.
                playSeekBar();
                oARecord.start();
            } else {
                mesgTextView.setVisibility(View.VISIBLE);
                // Example: stopping after 3 seconds leaves position at 3, below shortTime 5, so
                // only the continue hint shows; at 5 or more the finish button appears too.
                if (position < shortTime) {
                    mesgTextView.setText("时间过短，还可继续录音！");
                } else {
                    mesgTextView.setText("可以上传了！");
                    record_finsh.setVisibility(View.VISIBLE);
                }
                oARecord.pause();
                record_delete.setVisibility(View.VISIBLE);
                record_play.setVisibility(View.VISIBLE);
                record_play.setSelected(false);
                isPasu = true;
                record.setSelected(false);
                // The recorder is released and set to null so the next tap takes the start branch.
                // A stop that received no audio throws: that take is incomplete and is dropped.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    mList.remove(fileRecord);
                    fileRecord.delete();
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
            audioMix(mList, isPasu);
        } catch (IOException e) {
            e.printStackTrace();
            // prepare failed: nothing records, so the next tap starts a new take
            mediaRecorder.release();
            mediaRecorder = null;
            mList.remove(fileRecord);
            fileRecord.delete();
        }
    }


    /**
     * Creates the empty segment file before MediaRecorder opens it; a creation failure is only
     * logged, and setOutputFile still receives the path.
     */
    private void creaMaxFiler() {
        if (!fileRecord.exists()) {
            try {
                fileRecord.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On every stop, writes a new timestamped mix file and points maxFile at it. The first segment
     * is copied whole and later ones without their header, e.g. segments of 1000 and 800 bytes
     * give 1000 + 794 = 1794 bytes with one header at the front.
     */
    private void audioMix(List<File> mList, boolean isPasu) {
        if (isPasu) {
            maxFile = new File(FileUtils.getDoneVideoPath(), "mix" + System.currentTimeMillis() + ".arm");
            FileOutputStream fos = null;
            if (!maxFile.exists()) {
                try {
                    maxFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                fos = new FileOutputStream(maxFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            for (int i = 0; i < mList.size(); i++) {

                FileInputStream fis;
                try {
                    fis = new FileInputStream(mList.get(i));
                    // The buffer is sized to the bytes available, so one read normally takes the
                    // whole segment and the next read returns -1 to end the loop.
                    byte[] mybyte = new byte[fis.available()];
                    int length = mybyte.length;
                    if (i == 0) {
                        while (fis.read(mybyte) != -1) {
                            fos.write(mybyte, 0, length);
                        }
                    } else {
                        // skip the 6-byte AMR header of every following segment
                        while (fis.read(mybyte) != -1) {
                            fos.write(mybyte, 6, length - 6);
                        }
                    }
                    fos.flush();
                    fis.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Toggles playback of the mix: the first tap builds a looping player on maxFile, later taps
     * pause or resume it. playSeekBar runs in every case and posts the player runnable while
     * isPlay is set; that runnable stops rescheduling once the player is paused.
     */
    public void playerAudio(File maxFile) {
        oARecord.start();
        try {
            if (mediaplayer == null) {
                record_play.setSelected(true);
                mediaplayer = new MediaPlayer();
                mediaplayer.setOnErrorListener(this);
                mediaplayer.setOnCompletionListener(this);
                mediaplayer.setOnSeekCompleteListener(this);
                mediaplayer.setDataSource(maxFile.getAbsolutePath());
                mediaplayer.prepare();
                mediaplayer.setLooping(true);
                mediaplayer.start();
                isPlay = true;
            } else if (mediaplayer != null) {
                if (mediaplayer.isPlaying()) {
                    oARecord.pause();
                    mediaplayer.pause();
                    record_play.setSelected(false);
                } else {
                    record_play.setSelected(true);
                    mediaplayer.start();
                    isPlay = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        playSeekBar();
    }

    /**
     * Creates both runnables lazily and picks one by state. While recording, it removes any
     * pending tick before posting, so a restart does not add a second chain. Otherwise it posts
     * the player runnable only when isPlay is set.
     */
    private void playSeekBar() {
        if (myRunnable == null) {
            myRunnable = new MyRunnable();
        }
        if (myRunnablePlayer == null) {
            myRunnablePlayer = new MyRunnablePlayer();
        }
        if (!isPasu) {
            mediacontroller_seekbar.setMax(RecordTime);
            handle.removeCallbacks(myRunnable);
            handle.post(myRunnable);
        } else {
            if (isPlay) {
                handle.post(myRunnablePlayer);
            }
        }

    }

    /**
     * Releases and clears the player so the next playerAudio builds a fresh one, hides the play
     * button and freezes the disc.
     */
    public void stopplayerAudio() {
        record_play.setVisibility(View.INVISIBLE);
        oARecord.pause();
        if (mediaplayer != null) {
            mediaplayer.release();
            mediaplayer = null;
        }
    }

    /**
     * Stops a recording still in progress before releasing it, then tears down playback and sends
     * the message that cancels both runnables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        stopplayerAudio();
        handlerStop.sendMessage(new Message());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back discards the whole session, segments and mix, before closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            deleteRecord();
            finish();
        }
        return false;
    }


    /**
     * Returning false reports the error as unhandled, after which MediaPlayer calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        record_play.setSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Once a second while the player is playing, sets the seek bar range to the clip duration in
     * milliseconds and moves the thumb and both labels to the current position; a paused or
     * released player ends the chain.
     */
    class MyRunnablePlayer implements Runnable {
        @Override
        public void run() {
            if (mediaplayer != null && mediaplayer.isPlaying()) {
                int max = mediaplayer.getDuration();
                String totleTime = format.format(new Date(max));
                totleTimeTextView.setText("" + totleTime);
                mediacontroller_seekbar.setMax(max);
                int currentPosition = mediaplayer.getCurrentPosition();
                String curTime = format.format(new Date(currentPosition));
                currTimeTextView.setText("" + curTime);
                mediacontroller_seekbar.setProgress(currentPosition);
                handle.postDelayed(this, 1000);
            }
        }

    }

    /**
     * Recording tick, active only while isPasu is false. With a limit of 120, the tick that finds
     * position at 120 raises it to 121. The next tick calls startRecord, which takes the stop
     * branch, mixes the file and sets isPasu, so the rescheduled tick then does nothing and the
     * hidden record button blocks further takes.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            if (!isPasu) {
                if (position <= RecordTime) {
                    position++;
                    mediacontroller_seekbar.setProgress(position);
                    currTimeTextView.setText(position + "秒");
                } else {
                    Toast.makeText(Activity_Record.this, "可以上传了！", Toast.LENGTH_SHORT).show();
                    mesgTextView.setVisibility(View.VISIBLE);
                    mesgTextView.setText("可以上传了！");
                    startRecord();
                    record_finsh.setVisibility(View.VISIBLE);
                    record_delete.setVisibility(View.VISIBLE);
                    record.setVisibility(View.INVISIBLE);
                }
                handle.postDelayed(this, 1000);
            }
        }

    }
}
