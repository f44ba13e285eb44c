/*
 * A SurfaceView that plays one video URL through a MediaPlayer whose life follows this view's
 * surface: surfaceCreated builds the player, loads the URL and starts it once prepared, and
 * surfaceDestroyed stops and releases it. setPath must therefore be called before the surface
 * appears, since the URL is read only at creation. Outside that window the control methods do
 * nothing and getDuration returns 0. Player callbacks feed buffering percent to infoLoading and
 * completion to onComplete, show a toast on error, and resize the surface buffer to the video.
 */
package video.papa.com.papa_video.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;

import video.papa.com.papa_video.Interface.Info;
import video.papa.com.papa_video.Interface.InfoLoading;

public class PaPaVideoPlayer extends SurfaceView implements
        SurfaceHolder.Callback, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

    /**
     * Taken once in the constructor; surfaceCreated hands this field, not its own parameter, to
     * setDisplay.
     */
    private SurfaceHolder holder;
    private Context context;
    public InfoLoading infoLoading;
    /**
     * Set only between surfaceCreated and surfaceDestroyed, which is why each public control
     * checks it for null first.
     */
    private MediaPlayer mediaPlayer;
    private String url;
    private Info info;
    private OnComplete onComplete;

    private interface VideoPlayPosition {
        void playPosition(int position);
    }

    private VideoPlayPosition videoPlayPosition;

    public PaPaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        // Lets the media player post decoded frames straight to this surface; newer Android
        // versions set this type on their own and ignore the call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    public void setVideoPlayPosition(VideoPlayPosition videoPlayPosition) {
        this.videoPlayPosition = videoPlayPosition;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setOnComplete(OnComplete onComplete) {
        this.onComplete = onComplete;
    }

    public interface OnComplete {

        void playFinsh();
    }

    public void pause() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

    }

    public void startPlay() {

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Seeks to 0 before starting, so it replays a finished video and also restarts one that is
     * still playing.
     */
    public void restPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }


    public void setPath(String url) {
        this.url = url;

    }

    public void setInfoLoading(InfoLoading infoLoading) {
        this.infoLoading = infoLoading;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }


    /**
     * A new player is built each time the surface is created, so coming back to the view loads and
     * buffers the video from the start again.
     */
    public void surfaceCreated(SurfaceHolder hold) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setOnCompletionListener(this);

        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);


        try {
            if (url != null) {
                mediaPlayer.setDataSource(url);
                // Returns at once; playback begins only when the prepared callback below runs
                // start.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        mediaPlayer.start();
                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Frees the decoder; clearing the field turns the public controls into no-ops until the
        // next surface.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(context, "播放错误！", Toast.LENGTH_SHORT).show();
        // Returning false makes MediaPlayer also call onCompletion, so onComplete fires after the
        // error toast as well.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (infoLoading != null) {
            infoLoading.loading(percent);
        }
    }


    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Skips the 0x0 size reported before the dimensions are known; a 1280x720 stream gets
            // a 1280x720 surface buffer.
            if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                getHolder().setFixedSize(mp.getVideoWidth(), mp.getVideoHeight());
            }
        }


    };

    @Override
    public void onCompletion(MediaPlayer mp) {

        if (onComplete != null) {
            onComplete.playFinsh();
        }


    }
}
