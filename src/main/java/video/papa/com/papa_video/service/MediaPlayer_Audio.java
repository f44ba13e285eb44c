/*
 * Background Service that streams one remote audio track at a time and reports its state to the UI
 * through broadcasts. onStartCommand dispatches on the AudioUtils.Control extra: 1 reads a
 * Video_Audio_User and builds a player that prepares asynchronously, -1 releases it, and 3 toggles
 * pause and resume. onPrepared starts playback, and setSeekBar then runs a once-a-second handler
 * loop that broadcasts position and total time while the track plays.
 */
package video.papa.com.papa_video.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.text.SimpleDateFormat;

import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.utils.AudioUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class MediaPlayer_Audio extends Service implements MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
    private MediaPlayer mediaPlayer;
    private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    private Intent intent;
    /**
     * Set only when a buffering stall paused playback, so BUFFERING_END resumes only pauses made
     * by the player itself, not pauses from a control-3 command.
     */
    private boolean needResume;
    private Handler seekHandler;
    /**
     * Duration in milliseconds, read at each start; positionTime is refreshed on each tick of the
     * progress loop.
     */
    private int totlaTime;
    private int positionTime;
    private Video_Audio_User vau;

    @Override
    public void onCreate() {
        if (intent == null){
            // One Intent with action "MediaStatic" is built once and reused by every send method,
            // so extras put by one send stay on it for all later sends.
            intent = new Intent("MediaStatic");
        }
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            // A missing extra defaults to 0, which matches no case, so the command does nothing.
            int Control= intent.getIntExtra(AudioUtils.Control,0);
            // -1: 释放, 1: 创建并播放, 3: 暂停/继续
            switch (Control){
                case 1:
                    vau = (Video_Audio_User) intent.getSerializableExtra(AudioUtils.Resource);
                    inivAudio();
                    break;
                case -1:
                    releasePlayer();
                    break;
                case 3:
                    pasuePlayer();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化音频资源
     */
    private void inivAudio(){
        // Releasing first leaves mediaPlayer null, so each control-1 command discards any current
        // track and builds a new MediaPlayer.
        releasePlayer();
        if (mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The stream URL is the server base joined with the track path; vau must have been set
            // by the same control-1 command.
            mediaPlayer.setDataSource(Contant.SERVER + vau.getPath());
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // prepareAsync returns at once and playback begins in onPrepared; an IOException from
            // setDataSource leaves the player unprepared and silent.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始播放
     */
    public void startPlayer(){
        // Needs a prepared or paused player; it is reached from onPrepared, from the resume branch
        // of pasuePlayer and after buffering ends.
        mediaPlayer.start();
        totlaTime = mediaPlayer.getDuration();
        // Each start posts a new progress loop, which ends by itself once the player is paused or
        // released.
        setSeekBar();
    }

    /**
     * 暂停播放
     */
    public void pasuePlayer(){
        if (mediaPlayer != null){
            // Works as a toggle: a playing player pauses and sends one paused status, any other
            // player resumes, which also restarts the progress loop.
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                sendMediaPlayerStatic();
            }else{
                startPlayer();
            }
        }
    }

    /**
     * 释放播放器
     */
    public void releasePlayer(){
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // A null field is how the progress loop and the pause toggle see that no player
            // exists.
            mediaPlayer = null;
        }
    }

    /**
     * 设置seekbeek播放进度
     */
    public void setSeekBar(){
        if (seekHandler == null){
            seekHandler = new Handler();
        }
        seekHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself only while playing, so pause, completion or
                // release end the loop on its next tick; a 95 s track gives about 95 status
                // broadcasts.
                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                   seekHandler.postDelayed(this,1000);
                    positionTime = mediaPlayer.getCurrentPosition();
                    sendMediaPlayerStatic();
                }
            }
        });
    }

    /**
     * 向播放界面发送播放状态
     */
    public void sendMediaPlayerStatic(){
        // Status comes from isPlaying at send time, so the send right after a pause reports Pasue;
        // mediaPlayer must not be null here.
        if(mediaPlayer.isPlaying()){
        intent.putExtra("MediaStatic",AudioUtils.PlayIng);
        }else{
            intent.putExtra("MediaStatic",AudioUtils.Pasue);
        }
        intent.putExtra(AudioUtils.MediaPlayerTotlaTiem,totlaTime);
        intent.putExtra(AudioUtils.MediaPlayerPosition,positionTime);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToasUtils.showToas("抱歉，暂无法播放！",ToasUtils.Type_Error);
        // Returning false makes MediaPlayer call onCompletion as well, so the UI also receives the
        // finish broadcast after an error.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what){
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pausing during a stall and setting needResume lets BUFFERING_END restart both
                // playback and the progress loop.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    needResume = true;
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (needResume) {
                    needResume = false;
                    startPlayer();
                }
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffered percentage from 0 to 100, put on the shared Intent, so later status broadcasts
        // carry it too.
        intent.putExtra(AudioUtils.MediaPlayerLoding,percent);
        sendBroadcast(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The finish extra stays on the shared Intent, so every later status broadcast also
        // carries it.
        intent.putExtra(AudioUtils.MediaPlayerFinsh,AudioUtils.MediaPlayerFinsh);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startPlayer();
    }
}
