package bf.cloud.android.modules.p2p;
/** TEMPORARY SKELETON */
public class MediaCenter {
	public static MediaCenter getInstance() { return null; }
	public void setCallback(HandleStateCallback callback) {}
	public void InitMediaCenter(String dataPath, int mode) {}
	public void MediaCenterCleanup() {}
	public int CreateMediaHandle(String vodUrl, String trackerUrl) { return 0; }
	public void StopStreamService(int handle) {}
	public void DestroyMediaHandle(int handle) {}
	public int GetDownloadSpeed(int handle) { return 0; }
	public MediaInfo GetMediaInfo(int handle) { return null; }
	public StreamInfo[] GetStreamInfo(int handle, int count) { return null; }
	public void StartStreamService(int handle, int streamId, int streamType, int port) {}
	public static class StreamInfo { public int streamId; public String streamName; public String gcid; }
	public static class MediaInfo { public int mediaStreamCount; public String mediaName; }
	public interface HandleStateCallback { void OnStateChanged(int handle, int state, int errCode); }
}
