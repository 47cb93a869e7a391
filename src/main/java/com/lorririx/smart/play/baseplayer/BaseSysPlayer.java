/*
 * Adapts Android's MediaPlayer to the BaseSurfacePlayer contract. The player is created in init,
 * and its listeners feed completion, error, prepare and seek events into this class's handlers
 * while the shared state field tracks Init, Prepared, Start and Stop. The expected order is
 * setVideoPath, then waiting for onPrepared, then start; stop resets the player for reuse and
 * release frees it. isNeedInnerSub chooses between two subtitle sources: embedded timed-text
 * tracks, listed at prepare time and read through the timed-text listener, or a plugged subtitle
 * file handled by PlayCorehUtil.
 */
package com.lorririx.smart.play.baseplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.Surface;

import com.lorririx.smart.core.PlayCorehUtil;
import com.lorririx.smart.core.PlayerCore;
import com.lorririx.smart.utils.MediaAudioInfo;
import com.lorririx.smart.utils.MediaVideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSysPlayer
    extends BaseSurfacePlayer {

    private MediaPlayer mediaPlayer;
    /**
     * Maps a subtitle's position in subInfos to its index in MediaPlayer's full track list. For
     * example, tracks [video, audio, text, text] give 0→2 and 1→3.
     */
    private SparseIntArray subInnerArray = new SparseIntArray();
    ArrayList<String> subInfos = new ArrayList<String>();
    /**
     * True when embedded tracks, not a plugged file, supply subtitle text. It decides the branch
     * taken in readSubInfo, seekTo and disableSub.
     */
    private boolean isNeedInnerSub = false;
    /**
     * Latest embedded cue text, or the string NULL when there is none.
     */
    private String innerText = "NULL";
    /**
     * Track index selected by setSubTitleIndex, or -1 when none is selected.
     */
    private int subIndex = -1;
    private final int maxChars = 120;//内嵌字幕最大长度限制

    public PlayCorehUtil playCorehUtil;
    /**
     * Last position read while in Start state; getCurrentPosition returns it in any other state.
     */
    private int lastPosition = 0;

    private final String specialBondVivo = "vivo X5Pro";
    private final String onePlus = "ONEPLUS";

    /**
     * Process-wide flag; when it is set and no surface is attached, setVideoPath gives the player
     * an off-screen surface.
     */
    public static boolean needDefaultSurface = false;
    private SurfaceTexture defaultSurfaceTexture;

    public BaseSysPlayer(Activity activity, int platform) {
        super(activity, platform);
        init();
    }

    @Override protected void init() {
        mediaPlayer = new MediaPlayer();
        initMedia();
        playCorehUtil = new PlayCorehUtil(mContext);//for plugged subtitle
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private void initMedia() {

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
                logd("setOnInfoListener " + what + " " + extra);
                BaseSysPlayer.this.onInfo(what, extra + "");
                // Returning false leaves the info unhandled for MediaPlayer. The extra value is
                // passed on as a string.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                logd("onCompletion onCompletion ");
                // Completion after an error or a stop is not reported to the listener.
                if (state != PlayState.Error && state != PlayState.Stop) {
                    BaseSysPlayer.this.onCompletion();
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                logd("OnErrorListener error" + what + " " + extra);
                BaseSysPlayer.this.onError(what);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mediaPlayer) {
                logd("OnPreparedListener");
                int index = 0;
                // The language list is rebuilt on each prepare. Only timed-text tracks are added,
                // and each one's position in the full track list is recorded in subInnerArray.
                subInfos.clear();
                state = PlayState.Prepared;
                try {
                    for (MediaPlayer.TrackInfo info : mediaPlayer.getTrackInfo()) {

                        if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                            subInnerArray.append(subInfos.size(), index);
                            subInfos.add(info.getLanguage());
                        }
                        index++;
                    }
                } catch (Exception e) {
                    logd("Exception " + e);
                    e.printStackTrace();
                }
                // The listener gets onPrepared first; then the embedded-subtitle list is sent as
                // info code 1023, in the JSON form built by parseInnerSub.
                BaseSysPlayer.this.onPrepared();
                onInfo(1023, parseInnerSub(subInfos));
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override public void onSeekComplete(MediaPlayer mediaPlayer) {
                logd("onSeekComplete " + getCurrentPosition());
                BaseSysPlayer.this.onSeekToComplete();
            }
        });

        mediaPlayer.setScreenOnWhilePlaying(false);

        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
                if (isNeedInnerSub) {

                    if (timedText != null && timedText.getText() != null) {
                        innerText = timedText.getText();
                        // Cues longer than maxChars are cut to their first 120 characters.
                        if (innerText.length() > maxChars) {
                            innerText = innerText.substring(0,maxChars);
                        }
                    } else {
                        innerText = "NULL";
                    }
                }
            }
        });

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(null);
    }

    @Override public void setSurface(Surface surface) {
        try {
            mediaPlayer.setSurface(surface);
            // On OnePlus devices, changing the surface during playback is followed by a seek to
            // the stored play time, when one is set.
            if (Build.BRAND.startsWith(onePlus) && state == PlayState.Start && getPlayTime() != 0) {
                lastPosition = getPlayTime();
                mediaPlayer.seekTo(lastPosition);
            }
            // The previous surface is released only after the player has switched to the new one.
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = surface;
        } catch (Exception e) {
            logd("Exception " + e);
            // Any failure is reported through onError with code 100000.
            onError(100000);
        }
    }

    @Override protected boolean attatchSurface() {
        return true;
    }

    @Override protected void detatchSurface() {
    }

    @Override public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    @Override public int getCurrentPosition() {
        try {
            // Only a playing player is queried; in Prepared, paused or stopped states the cached
            // value is returned.
            if (state == PlayState.Start) {
                lastPosition = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPosition;
    }

    @Override public int getDuration() {
        logd("getDuration " + state);
        // Before preparation the duration is reported as 1.
        if (state == PlayState.Init) {
            return 1;
        }
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override public MediaVideoInfo[] getMediaVideoInfo() {
        return new MediaVideoInfo[0];
    }

    @Override public MediaAudioInfo[] getMediaAudioInfo() {
        return new MediaAudioInfo[0];
    }

    @Override public void release() {
        // Subtitles are shut down first because disableSub may still call deselectTrack on the
        // live MediaPlayer.
        subContextDone();

        try {
            logd("releasess");
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSurface != null) {
            mSurface.release();
        }
        if (defaultSurfaceTexture != null) {
            defaultSurfaceTexture.release();
        }
        mediaPlayer = null;
    }

    @Override public boolean setLeftEyeMode(int mode) {

        return false;
    }

    @Override public int getLeftEyeMode() {

        return 0;
    }

    @Override public boolean setRightEarMode(int mode) {

        return false;
    }

    @Override public int getRightEarMode() {

        return 0;
    }

    @Override public void setSubTitleType(int type) {
        PlayerCore.setSubTitleType(type);
        // Type 0 selects embedded tracks; any other type uses the plugged subtitle path.
        isNeedInnerSub = type == 0;
    }

    @Override public int getSubTitleType() {
        return PlayerCore.getSubTitleType();
    }

    @Override public boolean setSubTitleIndex(int index) {

        // Non-embedded types ignore the index and report success.
        if (getSubTitleType() != 0) {
            return true;
        }
        // Unknown indexes map to -1. If selectTrack throws, false is returned and the previous
        // selection fields are kept.
        int trackIndex = subInnerArray.get(index, -1);
        try {
            mediaPlayer.selectTrack(trackIndex);
            isNeedInnerSub = true;
            subIndex = trackIndex;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override public int getSubTitleIndex() {

        return 0;
    }

    @Override public boolean setSubTitleFilePath(String filePath) {
        // Succeeds only when OpenPlugSub returns 0.
        return playCorehUtil.OpenPlugSub(filePath) == 0;

    }

    @Override public String getSubTitleFilePath() {

        return null;
    }

    @Override public void disableSub() {
        if (isNeedInnerSub) {
            // Only a track that setSubTitleIndex selected is deselected.
            if (mediaPlayer != null && subIndex >= 0) {
                mediaPlayer.deselectTrack(subIndex);
            }
            isNeedInnerSub = false;
            subIndex = -1;
        } else {
            playCorehUtil.disablSub();
        }
    }

    @Override public int seekToSub(int msec) {
        return playCorehUtil.SeekToSub(msec);
    }

    @Override public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
        // The plugged subtitle is moved along with the video; embedded cues arrive through the
        // timed-text listener.
        if (!isNeedInnerSub) {
            seekToSub(msec);
        }
    }

    @Override public void setDecoderType(int type) {
    }

    @Override public int getDecoderType() {

        return 1;
    }

    @Override public int getThumbNail(String videoPath) {

        return 0;
    }

    @Override public boolean openVideo() {

        return false;
    }

    @Override public boolean hasVideoStream() {

        return false;
    }

    @Override public boolean set3DGlassesStatus(int s3dType) {

        return false;
    }

    @Override public void setInit3DNormal() {

    }

    /**
     * The pts argument is ignored; the text is taken for the current position.
     */
    @Override public String readSubInfo(int pts) {
        return readSubInfo();
    }

    @Override public int getSubTitlePlugList(int index) {
        return 0;
    }

    @Override public String readSubInfo() {
        if (isNeedInnerSub) {
            return innerText;
        } else {
            // Plugged subtitles are looked up by the current playback position.
            return playCorehUtil.readSub(getCurrentPosition());
        }
    }

    @Override protected void resetSubTitlePlugList() {

    }

    @Override protected void subContextDone() {
        disableSub();
        if (playCorehUtil != null) {
            playCorehUtil.SubContextDone();
        }
    }

    @Override protected void OpenSubtitleCallback(int type, int flag, int subType) {

    }

    @Override public boolean isContainSubTitlePlugPostion(int index) {
        return false;
    }

    @Override public void setSubTitle(boolean hasSubTitle) {

    }

    @Override protected void clearSubTitle() {

    }

    @Override public boolean setVideoPath(String path) {
        try {
            // Reset returns the player to its idle state, whatever state it was in, so a new data
            // source can be set.
            mediaPlayer.reset();
            // On the vivo X5Pro model, or when needDefaultSurface is set, a player with no surface
            // gets one backed by a new SurfaceTexture, which release later frees.
            if ((Build.MODEL.startsWith(specialBondVivo) || needDefaultSurface) && mSurface == null) {
                logd("SETDEFAULT SURFACE");
                setSurface(new Surface(defaultSurfaceTexture = new SurfaceTexture(11110)));
            }
            mediaPlayer.setDataSource(path);
            // Preparation runs asynchronously. True only means it started; the outcome arrives
            // through onPrepared or onError.
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override public void pause() {
        try {
            // Only a playing MediaPlayer is paused, and exceptions here are swallowed.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            super.pause();
        } catch (Exception e) {
        }
    }

    @Override public void stop() {
        try {
            if (mediaPlayer != null) {
                // The surface is detached on every stop. Reset and stop run only when the state is
                // not already Stop, so a second stop skips them.
                mediaPlayer.setSurface(null);
                if (state != PlayState.Stop) {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // State becomes Stop even if the calls above threw, which mutes later error and completion
        // callbacks.
        state = PlayState.Stop;
        super.stop();
    }

    @Override public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (state == PlayState.Prepared && getPlayTime() != 0) {//如果第一次调用start时设置了快进的时间，则seek到这个位置
            lastPosition = getPlayTime();
            mediaPlayer.seekTo(lastPosition);
        }
        mediaPlayer.start();
        state = PlayState.Start;
    }

    /**
     * For languages eng and chi this builds {"Subtitle":[{"language":"eng"},{"language":"chi"}]}.
     * An empty list or a JSON failure gives the string NULL.
     */
    private String parseInnerSub(List<String> subInfos) {

        if (subInfos.isEmpty()) {
            return "NULL";
        }

        try {
            JSONArray array = new JSONArray();
            for (String s : subInfos) {
                JSONObject o = new JSONObject();
                o.put("language", s);
                array.put(o);
            }
            JSONObject o = new JSONObject();
            o.put("Subtitle", array);
            return o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "NULL";
    }

    @Override protected void onError(int code) {
        // Errors are dropped once the player is stopped or when no listener is set.
        if (state != PlayState.Stop && listener != null) {
            listener.onError(this, code);
        }
    }

    private int innerSubSize() {
        return subInfos.size();
    }

    @Override protected void onSeekToComplete() {
        // Calls the listener without a null check, so a listener must be set before any seek
        // completes.
        listener.onSeekToComplete(this);
    }

    public static boolean isNeedDefaultSurface() {
        return needDefaultSurface;
    }

    public static void setNeedDefaultSurface(boolean needDefaultSurface) {
        BaseSysPlayer.needDefaultSurface = needDefaultSurface;
    }
}
