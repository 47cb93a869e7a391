/*
 * Wraps the MediaCenter singleton so that one media task at a time can be played and its first
 * stream served on a local port. Call init before startVodTask. It registers a state handler that
 * reads on state 1 the media and stream info of the task in mHandle, refills mStreamInfoList and
 * starts the stream service. States 2 and 4 go to the listener given to setCallback. The task
 * methods and the handler share mHandle, mCenter and isLive.
 */
package bf.cloud.android.modules.p2p;

import android.util.Log;

import java.util.ArrayList;

public class P2pImp{
	private static P2pImp instance = null;
	private static final int FAIL_RET = -1;
	
	private MediaCenter mCenter = null; 
    private ArrayList<MediaCenter.StreamInfo> mStreamInfoList = new ArrayList<MediaCenter.StreamInfo>();  
    private int mHandle = 0;
    /**
     * Fixed port handed to StartStreamService and reported by getStreamPort. Nothing in this class
     * changes it.
     */
    private int mPort = 8080;
    private String mDataPath;
    
    /**
     * Read only when state 1 arrives, so a call to setIsLive must come before that to pick live or
     * vod mode.
     */
    private boolean isLive = false;
    
    /**
     * Only the first call constructs the object. Any later call returns that same instance and
     * ignores its arguments, so the first path is the one that stays.
     */
    public static P2pImp getInstance(String path, int netStatus){
		if(instance == null){
			instance = new P2pImp(path, netStatus);
		}
		return instance;
	}
    
    public P2pImp(String path, int constantMode){
    	mDataPath = path;
    }
    
    /**
     * The handler is created and registered only while mCenter is null, so after uninit the next
     * init fetches the center again and registers the handler again. InitMediaCenter runs with
     * mode 2 on every call, and the method returns 0 either way.
     */
    public int init(){
    	if( mCenter == null ){
    		mCenter = MediaCenter.getInstance();
    		mCallBackHandler = new StateCallBackHandler();
    		mCenter.setCallback(mCallBackHandler);
    	}
        
        if(mCenter != null){
        	mCenter.InitMediaCenter(mDataPath, 2);
        }
        
    	return 0;
    }
    
    public void uninit(){
    	if (mCenter != null) {
			mCenter.MediaCenterCleanup();
			// With mCenter null, startVodTask and stopVodTask return FAIL_RET, and
			// getDownloadSpeed returns 0 until init runs again.
			mCenter = null;
		}
    }
    
    public void setIsLive(boolean islive){
    	isLive = islive;
    }
    
    public int startVodTask(String vodUrl, String TrackerUrl){
    	if(mCenter != null){
    		// Any earlier task is stopped first. A zero handle means creation failed.
    		stopVodTask();
    		mHandle = mCenter.CreateMediaHandle(vodUrl, TrackerUrl);
    		Log.d("login", "crateMediaHandle = " + mHandle);
    		if( mHandle != 0){
    			return 0;
    		}else{
    			return FAIL_RET;
			}
    	
    	} else {
			return FAIL_RET;
    	}	    	
    }
    
    public int stopVodTask(){
    	if(mCenter != null){
    		if( mHandle != 0){
    			// The stream service is stopped before its handle is destroyed, and the handle is
    			// cleared so that it is neither stopped again nor queried.
    			mCenter.StopStreamService(mHandle);
    			mCenter.DestroyMediaHandle(mHandle);
    			mHandle = 0;
    			return 0;
    		}else{
    			return FAIL_RET;
			}
    	
    	} else {
			return FAIL_RET;
    	}		
    }
    
    /**
     * Returns -1 only before init or after uninit, and 0 otherwise. It does not ask the center for
     * an error.
     */
    public int getErrorCode(){
    	if(mCenter == null){
    		return FAIL_RET;
    	}
    	
    	return 0;
    }
    
    public int getStreamPort(){
    	return mPort;
    }
    
    public int getDownloadSpeed(){
    	// Returns 0 with no center or no running task, so a caller cannot tell this apart from a
    	// real speed of zero.
    	if(mCenter == null || mHandle == 0){
    		return 0;
    	}
    	
    	return mCenter.GetDownloadSpeed(mHandle);
    }
    
    public void setCallback(callback l){
    	mStateCallback = l;
    }
    
    /**
     * 回调监听接口，当接收到瓶盖传递过来的消息时，会回调函数
     */
    public  interface callback{

    	/**
    	 * 状态回调
    	 * @param state 瓶盖的当前状态
    	 */
    	public void stateCallback(int state);
    }
    
    /**
     * 回调监听接口,用户通过该方法可以接收到瓶盖传递过来的消息
     */
    public  callback mStateCallback = null; 
    
    private StateCallBackHandler mCallBackHandler = null;
    
    class StateCallBackHandler implements MediaCenter.HandleStateCallback{
        protected static final String LOG_TAG = "BFStream_StateCallBack";
        
        @Override
        public void OnStateChanged(int handle, int state, int errCode) {
            Log.d("login", "---onStateChanged state = " + state);
            switch(state){
            case 1:                
                MediaCenter.MediaInfo mediaInfo = mCenter.GetMediaInfo( mHandle );
                Log.d("login", "---onStateChanged MEDIA_HANDLE_RUNNABLE mMediaInfo = "+ mediaInfo );
                if(mediaInfo != null && mediaInfo.mediaStreamCount > 0){                    
                    MediaCenter.StreamInfo[] streamInfoList = mCenter.GetStreamInfo(mHandle, mediaInfo.mediaStreamCount);
                   
                    // The list is cleared first so it holds only the latest media's streams. For
                    // example, a count of 3 fills indexes 0 to 2 in order.
                    mStreamInfoList.clear();
                    for(int i = 0; i < mediaInfo.mediaStreamCount; i++){                    	
                       mStreamInfoList.add(i, streamInfoList[i]);
                    }     
                    Log.d("login", "---mMediaInfo.mediaName = " + mediaInfo.mediaName + "  mMediaInfo.mediaStreamCount = " + mediaInfo.mediaStreamCount);
                    Log.d("login", "---streamInfoList[0].streamId = " + streamInfoList[0].streamId + "  mMediaInfo.mediaStreamCount = " + streamInfoList[0].streamName + "  streamInfoList[0].gcid = " + streamInfoList[0].gcid 
                    		+ "  mport = " + mPort );
                    // 1 = live stream, 2 = vod stream
                    mCenter.StartStreamService( handle, streamInfoList[0].streamId, isLive ? 1 : 2, mPort);
                }
                break;
            case 2:
				// States 2 and 4 are passed to the listener, if one is set, unchanged, and every
				// other state except 1 is ignored.
				if (mStateCallback != null) mStateCallback.stateCallback(2);
                break;
            case 4:
				if (mStateCallback != null) mStateCallback.stateCallback(4);
            	break;
            default:
            	break;
            }
        }
	}
}
