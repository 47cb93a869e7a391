/*
 * Creates and hands out the concrete players behind integer types: 1 gives a SystemPlayer, and 2
 * or 3 give one shared SoftPlayer switched to an ordinary or a GL surface. Each factory keeps at
 * most one instance of each player and stops a reused one before returning it. One factory lives
 * per StormSurface; getInstance rebuilds it and destroys the old players when a different surface
 * is passed. switchPlayer obtains the new player first and only then stops the current one. The
 * constructor computes the screen diagonal in inches once, the first time an Activity context is
 * available, and passes it to each new player.
 */
package com.lorririx.smart.play.baseplayer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.common.utils.ScreenSize;
import com.lorririx.smart.common.utils.ScreenSizeUtil;
import com.lorririx.smart.play.call.BaofengPlayerFactory;
import com.lorririx.smart.play.view.StormSurface;

public class BasePlayerFactory {
    private static BasePlayerFactory factory = null;
    private Context context;
    private SystemPlayer sysPlayer;
    private SoftPlayer softPlayer;
    private StormSurface surfaceFlipper;
    private final static String TAG = "BasePlayerFactory";

    private BasePlayerFactory(Context context, StormSurface surfaceFlipper) {
        this.context = context;
        this.surfaceFlipper = surfaceFlipper;
        this.getPhysicalResolution();
    }

    private String getBasePlayerName(int playerType) {
        return BaofengPlayerFactory.getBasePlayerName(playerType);
    }

    /**
     * Types 2 and 3 return the same SoftPlayer object and differ only in the surface index passed
     * to switchSurfaceView. Any other type is logged and yields null.
     */
    public final BasePlayer createBasePlayer(int playerType) {// 复用已有实例，已存在时先停止
        BasePlayer player = null;
        switch (playerType) {
        case 1: // 硬解码
            player = getSysPlayer();
            break;
        case 2: // 软解码surface
            player = this.getSoftPlayer();
            if(player != null) ((SoftPlayer)player).switchSurfaceView(0);  // 切换普通surface
            break;
        case 3://软解码 glsurface
            player = this.getSoftPlayer();
            if(player != null) ((SoftPlayer)player).switchSurfaceView(1);  // 切换glsurface
            break;
        default:
            player = null;
            LogHelper.e(TAG, "unkown basePlayerType:" + playerType);
            break;
        }
        return player;
    }

    // 没有实例时创建，否则停止原有实例
    private synchronized BasePlayer getSysPlayer() {
        if (sysPlayer == null) {
            sysPlayer = new SystemPlayer(context, surfaceFlipper);
            sysPlayer.setPhysicalSize(mPhysicalSize);// 设置屏幕物理尺寸
        } else {
            sysPlayer.stop();
        }
        return sysPlayer;
    }
    // 没有实例时创建，否则停止原有实例
    private synchronized BasePlayer getSoftPlayer() {
        if (softPlayer == null) {
            softPlayer = new SoftPlayer(context, surfaceFlipper);
            softPlayer.setPhysicalSize(mPhysicalSize);// 设置屏幕物理尺寸
        } else {
            softPlayer.stop();
        }
        return softPlayer;
    }

    // 切换器获取
    private BasePlayer getSwitchPlayer(BasePlayer curPlayer, int switchType) {
        if (curPlayer == null) {
            return null;
        }
        int curType = curPlayer.getBasePlayerType();
        if (curType == switchType) {// 已经是需要的切换对象
            return null;
        }
        return createBasePlayer(switchType);
    }

    /**
     * Matching is by reference on surfaceFlipper, so passing null twice reuses the factory. A null
     * context returns null, and if an old factory was just destroyed the slot stays null. A null
     * surface is allowed for audio-only playback.
     */
    public static synchronized BasePlayerFactory getInstance(Context context, StormSurface surfaceFlipper) {
        if (factory != null) {
            if (factory.surfaceFlipper == surfaceFlipper) {
                return factory;
            } else { // 上次的播放器设备与本次的不一致，需要释放
                    factory.destory();
                    factory = null;
            }
        }
        if (context == null) {
            LogHelper.e(TAG, "context = null");
            return null;
        }
        if (surfaceFlipper == null) {
            LogHelper.w(TAG, "stormSurface is null, play music only!!");
        }
        BasePlayer.reset();
        factory = new BasePlayerFactory(context, surfaceFlipper);
        return factory;
    }

    public void destory() {
        if (this.softPlayer != null) {
            this.softPlayer.stop();
            this.softPlayer.removeSurfaceHolderCallback();
            this.softPlayer = null;
        }
        
        if (this.sysPlayer != null) {
            this.sysPlayer.stop();
            this.sysPlayer.removeSurfaceHolderCallback();
            this.sysPlayer = null;
        }
    }

    public boolean isSwitchPlayerSupported(BasePlayer curPlayer, int switchType,
            String filepath) {
        if (curPlayer == null) {
            return false;
        }

        // 如果本地硬解不支持，不允许切换到硬解
        if (switchType == 1) {
            if (curPlayer.isLocalVideoPath()) {
                // getSysPlayer creates the system player if needed and otherwise stops it, so this
                // check also stops an existing system player.
                if (!getSysPlayer().isSupported(filepath)) {
                    LogHelper.toast(context, "硬解不支持:" + filepath, Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * curPlayer must be non-null, because its type is read before getSwitchPlayer's null check.
     * When the result is null, curPlayer is not stopped.
     */
    public BasePlayer switchPlayer(BasePlayer curPlayer, int switchType) {
        int curType = curPlayer.getBasePlayerType();
        LogHelper.d(TAG, "基本播放器切换为" + getBasePlayerName(curType) + " -> "
                + getBasePlayerName(switchType));
        BasePlayer switchPlayer = this.getSwitchPlayer(curPlayer, switchType);
        if (switchPlayer == null) {
            return null;
        }
        // 将当前播放器停止，但不置空
        curPlayer.stop();
        return switchPlayer;
    }
    /**
     * Diagonal in inches. It is static, so it survives factory rebuilds, and it stays 0 until
     * first computed.
     */
    private static double mPhysicalSize = 0; //通过勾股定理获得，实为手机对角线的理论长度
    public void getPhysicalResolution() {
        if (!(context instanceof Activity)) {
            return;
        }
        // Computed only once; later factories reuse the stored value.
        if (mPhysicalSize > 0.001f) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int initDensityDpi = dm.densityDpi;
        ScreenSize screenSize = new ScreenSize();
        ScreenSizeUtil.getScreenSize((Activity) context,screenSize);
        int width = screenSize.getScreenWidth();
        int height = screenSize.getScreenHeight();
        // A non-positive density falls back to 4.5 inches instead of being divided by.
        if(initDensityDpi <= 0) {
            mPhysicalSize = 4.5;
        } else {
            // Pixel diagonal over dots per inch, e.g. 1080x1920 at 480 dpi: sqrt(1166400 +
            // 3686400) ≈ 2202.9, and 2202.9 / 480 ≈ 4.59 inches.
            mPhysicalSize = Math.sqrt(width * width + height * height) / initDensityDpi;
        }
        LogHelper.i(TAG, "mPhysicalSize = " + mPhysicalSize);
    }

}
