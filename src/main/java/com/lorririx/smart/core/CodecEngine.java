/*
 * Drives an Android MediaCodec video decoder for native code, which receives the listener
 * m_codeclisten through CodecEngineRegListener and calls back into its methods. CodecCreate builds
 * and starts a decoder, but only once a surface has been set with setSurface; a null surface
 * destroys the decoder instead. Each CodecAvaiableProb call takes one step of an input state
 * machine, which feeds samples from GetSampleData, and one step of an output state machine, which
 * either renders frames to the surface or hands raw buffers to native through SetRawFrameInfo. The
 * callbacks that touch the decoder synchronize on this instance. MediaCodecThread is a separate
 * decode loop that reads from a MediaExtractor and shares the codec and buffer arrays.
 */
package com.lorririx.smart.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.lorririx.smart.common.utils.LogHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class CodecEngine {
    private final static String TAG = "CodecEngine";
    /**
     * Null before creation and after destroy; classCodecAvaiableProb uses that null to decide
     * between returning 3 and 17.
     */
    private MediaCodec m_codec      = null;
    private Surface m_surface       = null; 
    /**
     * Cached from the codec after start and indexed by the values returned from dequeueInputBuffer
     * and dequeueOutputBuffer; the output array is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] m_InputBuffers     = null;
    private ByteBuffer[] m_OutputBuffers    = null;

    /**
     * Reused by every dequeueOutputBuffer call in OutputInitProc, so its fields describe only the
     * most recently dequeued buffer.
     */
    private MediaCodec.BufferInfo m_info  = null;
    /**
     * Size and timestamp of the current sample; Input_Deliver_Proc reads them after GetSampleData
     * returns 0, so they must be set through SetMdatSize and SetMdatPts before then.
     */
    private int m_mdatSize   = 0;
    private long m_mdatPts   = 0;
    /**
     * A value of 3 selects the soft path: the codec is configured without a surface and decoded
     * frames go to native as ByteBuffers.
     */
    private int m_hwType     = 0;
    private boolean m_bIsEOF = false;
    /**
     * When true the whole header blob goes into csd-0; when false SPS and PPS go into csd-0 and
     * csd-1.
     */
    private boolean m_bIsUseExtra = true;
    /**
     * Set once any sample has been queued; classCodecFlush skips codec.flush() until it is set.
     */
    private boolean m_bIsBeginGetMdat = false;
    /**
     * When true, queued input and the SPS/PPS headers are also appended to m_strFile.
     */
    private boolean m_bIsWriteFile    = false;
    private MediaExtractor extractor;
    /**
     * Stop handshake with MediaCodecThread: waitTestEnd sets the first, and the thread sets the
     * second when its loop exits.
     */
    private boolean m_IsThreadStop = false;
    private boolean m_ThreadStop   = false;
    private boolean m_bIsFirstFrame = true;
    private FileOutputStream m_outputStream = null;
    /**
     * Set from the adaptive playback feature of the created decoder; when true,
     * classCodecReconfigure keeps the running codec.
     */
    private boolean m_bCanbeReconfigure = true;
    private String m_bestCodecName = null;

    private String m_strFile = Environment.getExternalStorageDirectory() + "/" + "test.264";
    ListTime m_list = null;
    
    private boolean IsCodecEOF(){
    	return m_bIsEOF;
    }
    
    private void SetCodecEOF(){
    	m_bIsEOF = true;
    }

    /**
     * The surface is swapped under the monitor, and a null surface destroys the codec first. Only
     * when callEngine is true is native then told, after the monitor is released: engineReset for
     * null, engineResume otherwise, and its code is returned.
     */
    public int setSurface(Surface i_surface, boolean callEngine){
		int i_err = 0;

		synchronized (this) {
			if (null == i_surface) {
				LogHelper.i(TAG, "20150428 CodecEngine setSurface null");
				DestroyCodec();
			} else {
				LogHelper.i(TAG, "20150428 CodecEngine setSurface hash: "
						+ i_surface.hashCode());
			}
			m_surface = i_surface;
		}
		if (!callEngine) {
			return i_err;
		}
		if (null == i_surface) {
			LogHelper.i(TAG, "20150428 CodecEngine engineReset");
			i_err = engineReset(0);
		} else {
			LogHelper.i(TAG, "20150428 CodecEngine engineResume");
			i_err = engineResume(0);
		}
		return i_err;
    }

    public void SetCodecType(int i_nHWDecoder){
    	m_hwType = i_nHWDecoder;
    }
    
    /**
     * Checked in configure, output handling and MediaCodecThread to choose between ByteBuffer
     * output and rendering to m_surface.
     */
    private boolean IsSoftSurface(){
    	return 3 == m_hwType;
    }

    /**
     * Hands the callback object to native; until this is called, native has no path into the
     * Codec* methods.
     */
    public int CodecEngineRegListener() {
    	return RegCodecEngineListener(m_codeclisten);
    }

    /**
     * Busy-waits in 15 ms steps until MediaCodecThread reports it has left its loop; an
     * InterruptedException is only printed, so the wait goes on.
     */
    private void waitTestEnd(){
     	m_IsThreadStop = true;
    	while(!m_ThreadStop){
    		try {
    			Thread.sleep(15);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    	LogHelper.i(TAG,"wait thread end!===");
    }

    /**
     * Callers must hold the monitor. EOF and both state machines are reset before the codec is
     * stopped, so a later create starts from state 0; m_surface is cleared, so classCodecCreate
     * will not rebuild until a new surface arrives.
     */
    private int DestroyCodec(){
    	m_bIsEOF = false;
    	m_bIsBeginGetMdat = false;
    	flushstate();
    	LogHelper.i(TAG, "20150428 CodecEngineDestroy ENTER");
		if (m_codec != null) {
			try {
				m_codec.stop();
				m_codec.release();
				m_codec = null;
				LogHelper.i(TAG, "20150428 CodecEngineDetroy");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		LogHelper.i(TAG, "20150428 CodecEngineDetroy end");
		m_surface = null;
        return 0;
    }

    /**
     * Public entry to DestroyCodec that takes the monitor.
     */
    public int CodecEngineDetroy() {
		synchronized (this) {
			DestroyCodec();
		}
        return 0;
    }

    /**
     * Maps the native codec code to a MIME type: 0 AVC, 1 H.263, 2 MPEG-4, 3 HEVC. Any other code
     * yields no type, and stxCodecConfigure and stxCodecEngineCreate then return -1.
     */
    private String stx_get_mime(int i_nMime){
    	String mime = "";
    	switch(i_nMime){
    	case 0:
    		mime = MediaFormat.MIMETYPE_VIDEO_AVC;  //h264
    		break;
    	case 1:
    		mime = MediaFormat.MIMETYPE_VIDEO_H263;
    		break;
    	case 2:
    		mime = MediaFormat.MIMETYPE_VIDEO_MPEG4;
    		break;
    	case 3:
    		mime =  MediaFormat.MIMETYPE_VIDEO_HEVC;
    		break;
    	default:
    		break;
    	}
    	return mime;
    }

    /**
     * Setters used to report the current sample's size and pts; Input_Deliver_Proc reads them back
     * through the getters.
     */
    public int SetMdatSize(int i_size) {
    	m_mdatSize = i_size;
        return 0;
    }

    public int GetMdatSize() {
    	return m_mdatSize;
    }

    public int SetMdatPts(long i_pts) {
    	m_mdatPts = i_pts;
        return 0;
    }

    public long GetMdatPts() {
        return m_mdatPts;
    }

    /**
     * crop-right and crop-bottom are inclusive coordinates. A 1920x1088 buffer showing 1920x1080
     * reports crop-right 1919 and crop-bottom 1079. Left and top may be 0, but right and bottom
     * must be positive. A format without crop keys shows the whole buffer.
     */
    private int SetNewFormat(MediaFormat format){
    	int colorFormatFromCodec = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
    	int width  = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // With no crop keys, a 1280x720 format gives left 0, right 1279, top 0, bottom 719.
        int cropLeft = format.containsKey("crop-left") ? format.getInteger("crop-left") : 0;
        int cropRight = format.containsKey("crop-right") ? format.getInteger("crop-right") : width - 1;
        int cropTop = format.containsKey("crop-top") ? format.getInteger("crop-top") : 0;
        int cropBottom = format.containsKey("crop-bottom") ? format.getInteger("crop-bottom") : height - 1;
        
        if(colorFormatFromCodec < 0 || width <= 0 || height <= 0 || cropRight <= 0 || cropBottom <= 0){
        	LogHelper.e(TAG, "SetNewFormat param fail");
        	return -1;
        }
        return SetOutputFormat(colorFormatFromCodec, width, height, cropLeft, cropRight, cropTop, cropBottom);
    }
    
    /**
     * Holds the input buffer dequeued by Input_Init_Proc so that Input_Deliver_Proc can fill it,
     * even on a later call.
     */
    class InputInfo{
    	ByteBuffer buffer;
    	int nIdx;
    }
    
    /**
     * Describes the soft-path frame waiting to be handed to native; it stays filled while
     * m_output_state is 1, so a failed SetRawFrameInfo is retried with the same frame.
     */
    class OutputInfo{
    	ByteBuffer buffer;
    	int nIdx;
    	int capacity;
    	int size;
    	int offset;
    	long pts;
    }
    
    private OutputInfo m_outputInfo = null;
    private InputInfo  m_inputInfo  = null;
    /**
     * Input: 0 needs a buffer, 1 holds a buffer awaiting data, 2 end of stream queued. Output: 0
     * needs a dequeue, 1 holds a soft frame for native, 2 is set when OutputInitProc returns 1.
     */
    private int        m_input_state = 0;
    private int        m_output_state = 0;
    
    /**
     * The wait time is in microseconds, as dequeueInputBuffer takes it. Returns 0 with m_inputInfo
     * filled, 3 when no buffer frees up in time, and -1 if the cached array has no buffer at that
     * index.
     */
    private int Input_Init_Proc(int i_nWaitTime){
    	int i_err = 0;
    	int idx   = 0;
    	idx = m_codec.dequeueInputBuffer(i_nWaitTime);
    	if (idx >= 0){
    		m_inputInfo.nIdx = idx;
    		m_inputInfo.buffer = m_InputBuffers[idx];
    		LogHelper.i(TAG, "dequeueInputBuffer return success! idx: " + idx);
    		if(null == m_inputInfo.buffer){
    			i_err = -1;
    		}
    	}else{
    		i_err = 3;
    	}
    	return i_err;
    }
    

    /**
     * GetSampleData returns a negative value for an error, 0 for a sample and 1 for end of stream.
     * For any other value nothing is queued and the buffer stays held, so InputProc retries the
     * same buffer on the next call.
     */
    private int Input_Deliver_Proc(int i_nWaitTime){
    	int i_err 		  = 0;
		int nMdatSize 	  = 0;
		long nMdatPts 	  = 0;

		i_err = GetSampleData(m_inputInfo.buffer);

		if (i_err < 0) {
			i_err = -1;
			LogHelper.e(TAG, "GetSampleData ERR");
		} else if (i_err == 0) {
			nMdatSize = GetMdatSize();
			nMdatPts = GetMdatPts();
			// Copying for the debug file moves the buffer position, but queueInputBuffer below
			// passes offset 0 and the size explicitly, so what is queued does not change.
			if (m_bIsWriteFile && (m_outputStream != null)) {
				byte[] data = new byte[nMdatSize];
				m_inputInfo.buffer.get(data);
				try {
					m_outputStream.write(data);
				} catch (IOException ioe) {
					LogHelper.w(TAG, "failed writing debug data to file");
					throw new RuntimeException(ioe);
				}
			}
			m_bIsBeginGetMdat = true;
			Log.i(TAG, "dequeueInputBuffer nMdatSize: " + nMdatSize
					+ " nMdataPts: " + nMdatPts);
			m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, nMdatSize,
					nMdatPts, 0);
		} else if (i_err == 1) {
			LogHelper.i(TAG, "Input_Deliver_Proc EOF");
			m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, 0, 0,
					MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}
		return i_err;
    }

    
    /**
     * A nonzero GetPlayStatus value is returned as is, and no buffer is dequeued. A successful
     * dequeue falls straight into state 1 in the same call, so the buffer is filled right away
     * when data is ready.
     */
    private int InputProc(int i_nWaitTime){
    	int i_err = 0;
    	if(0 == m_input_state){
    		i_err = GetPlayStatus();
    		if(0 == i_err){
    			i_err = Input_Init_Proc(i_nWaitTime);
    			if(0 == i_err){
    				m_input_state = 1;
    			}
    		}
    	}
    	if(1 == m_input_state){
    		i_err = Input_Deliver_Proc(i_nWaitTime);
    		if(0 == i_err){
    			m_input_state = 0;
    		}else if(1 == i_err){
        		LogHelper.i(TAG,"===============CODEC ENGINE EOF==============");
    			m_input_state = 2;
    		}
    	}
    	return i_err;
    }
    
    /**
     * Returns 0 once native accepts the frame; the soft output buffer is not released here, and
     * CodecReleaseOutputBuffer later takes back the index it was given.
     */
    private int OutputAddlistProc(){
    	int i_err = 0;
		i_err = SetRawFrameInfo(m_outputInfo.buffer, m_outputInfo.nIdx, m_outputInfo.capacity, m_outputInfo.size, m_outputInfo.offset, m_outputInfo.pts);
		if(i_err < 0){
			i_err = -1; 
			LogHelper.e(TAG,"SetRawFrameInfo fail");
		}
		return i_err;
    } 
    
    /**
     * Loops only after INFO_OUTPUT_FORMAT_CHANGED, so a format change is absorbed and the dequeue
     * retried within one call. Results: 3 when nothing is ready or the buffers changed, 4 when a
     * soft frame sits in m_outputInfo, -1 on error, and 0 after a hardware frame or an empty soft
     * buffer is released.
     */
    private int OutputInitProc(int i_nWaitTime){
    	int i_err = 0;
    	int  outdx = 0;
    	boolean bIsContinue = false;
    	do {
    		bIsContinue = false;
    		outdx = m_codec.dequeueOutputBuffer(m_info, i_nWaitTime);
    		// The old array is stale after this change; refreshing it keeps the later
    		// m_OutputBuffers[outdx] lookups valid.
    		if (outdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
    			m_OutputBuffers = m_codec.getOutputBuffers();
    			i_err = 3;
    			break;
    		} else if (outdx == MediaCodec.INFO_TRY_AGAIN_LATER) {
    			i_err = 3;
    			break;
    		} else if (outdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
    			LogHelper.i(TAG, "------------ New format "
    					+ m_codec.getOutputFormat());
    			// Only the soft path needs the new geometry, because native reads raw pixels; with
    			// a surface the codec handles the layout itself.
    			if (IsSoftSurface()) {
    				// for soft decode
    				i_err = SetNewFormat(m_codec.getOutputFormat());
    				if (i_err < 0) {
    					i_err = -1;
    					LogHelper.e(TAG, "SetNewFormat ERR");
    					break;
    				}
    			}
    			bIsContinue = true;
    			
    		} else if (outdx < 0) {
    			LogHelper.e(TAG, "outdx err: " + outdx);
    			i_err = -1;
    			break;
    		} else {
    			LogHelper.d(TAG, "frame size " + m_info.size + " offset "+ m_info.offset + " pts "+ m_info.presentationTimeUs);
    			// The EOS buffer is released with render true and the EOF flag is set; from then
    			// on OutputProc returns 1.
    			if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
    				LogHelper.i(TAG, "STP_CODEC_DRAIN_STATE_RET output eof");
    				m_codec.releaseOutputBuffer(outdx, true);
    				SetCodecEOF();
    				break;
    			}
    			if(IsSoftSurface()){
    				// soft decode call frame out
    				ByteBuffer outputFrame = m_OutputBuffers[outdx];
    				if (outputFrame == null) {
    					LogHelper.e(TAG, "outputFrame == null");
    					i_err = -1;
    					break;
    				}
    				// Position and limit are set so the buffer handed to native covers exactly the
    				// decoded bytes, for example offset 0 and size 3110400 give limit 3110400.
    				outputFrame.position(m_info.offset);
    				outputFrame.limit(m_info.offset + m_info.size);
    				if (m_info.size > 0) {
    					m_outputInfo.buffer   = outputFrame; 
    					m_outputInfo.nIdx     = outdx;
    					m_outputInfo.capacity = outputFrame.capacity();
    					m_outputInfo.size     = m_info.size;
    					m_outputInfo.offset   = m_info.offset;
    					m_outputInfo.pts      = m_info.presentationTimeUs;
    					i_err = 4;
    				} else {
    					// an empty buffer has no frame to hand on
    					m_codec.releaseOutputBuffer(outdx, false);
    				}
    				break;
    			}else {
    				// hardware decode
    				i_err = SetOutFrameInfo(m_info.presentationTimeUs);				
    				if(i_err < 0){
    					i_err = -1; 
    					LogHelper.e(TAG,"SetOutFrameInfo fail");
    					break;
    				}else if(i_err == 2){
    					LogHelper.i(TAG, "no display");
    					i_err = 0;
    					m_codec.releaseOutputBuffer(outdx, false);
    				}else{
    					m_codec.releaseOutputBuffer(outdx, true);
    				}
    			}
    		}
    	} while (bIsContinue);
    	return i_err;
    }
    
    
	/**
	 * Once EOF is set this returns 1 on every call, whatever the dequeue gave, so the caller sees
	 * the end even after later calls.
	 */
	private int OutputProc(int i_nWaitTime) {
		int i_err = 0;
		if (0 == m_output_state) {
			i_err = OutputInitProc(i_nWaitTime);
			if (4 == i_err) {
				m_output_state = 1;
			}else if(1 == i_err){
				m_output_state = 2;
			}
		}
		// Also reached on a call that starts in state 1, which retries a frame native refused
		// earlier.
		if (1 == m_output_state) {
			i_err = OutputAddlistProc();
			if (0 == i_err) {
				m_output_state = 0;
			}
		}
		if (IsCodecEOF()) {
			i_err = 1;
		}
		return i_err;
	}
	
	/**
	 * Both machines go back to waiting for a fresh buffer; indices held from before a flush or
	 * destroy are not reused.
	 */
	private void flushstate(){
		m_input_state = 0;
		m_output_state = 0;
	}
	
	/**
	 * Returns -1 for an unknown codec code or when configure with the surface throws
	 * IllegalArgumentException. Otherwise it returns the GetHeaderData result, which must be 0 for
	 * configure to run. Codec-specific data is added only when all three header sizes are
	 * positive.
	 */
	private int stxCodecConfigure(int i_nMime, int i_nWidth, int i_nHeight ,int i_extraSize,int i_spsSize,int i_ppsSize){
		String mime = "";
		int i_err = 0;
		long time = System.currentTimeMillis();

		mime = stx_get_mime(i_nMime);
		if (mime.equals("")) {
			i_err = -1;
			LogHelper.e(TAG, "stx_get_mine fail: " + i_err + " mine: " + mime);
		} else {
			LogHelper.e(TAG, "configure, mine:" + mime);
			MediaFormat format;
			format = MediaFormat.createVideoFormat(mime, i_nWidth, i_nHeight);
			if (i_extraSize > 0 && i_spsSize > 0 && i_ppsSize > 0) {
				if(format == null){
					i_err = -1;
					LogHelper.e(TAG, "format null");
					return i_err;
				}
				
				ByteBuffer byteExtra = ByteBuffer.allocate(i_extraSize);
				ByteBuffer bytesps = ByteBuffer.allocate(i_spsSize);
				ByteBuffer bytepps = ByteBuffer.allocate(i_ppsSize);

				if(null == byteExtra || null == bytesps || null == bytepps){
					i_err = -1;
					LogHelper.e(TAG, "allocate ByteBuffer fail");
					return i_err;
				}

				i_err = GetHeaderData(byteExtra, bytesps, bytepps);

				if(i_err != 0){
					LogHelper.e(TAG, "m_codec GetExtraData fail");
					return i_err;
				}

				// Both options feed the decoder its parameter sets before the first sample, so the
				// first queued frame can be decoded.
				if(m_bIsUseExtra){
					format.setByteBuffer("csd-0", byteExtra);
				}else{
					format.setByteBuffer("csd-0",bytesps);
					format.setByteBuffer("csd-1",bytepps);
					if (m_bIsWriteFile && (m_outputStream != null)) {
						byte[] datasps = new byte[i_spsSize];
						bytesps.get(datasps);
						try {
							m_outputStream.write(datasps);
						} catch (IOException ioe) {
							LogHelper.w(TAG, "failed writing debug data to file");
							throw new RuntimeException(ioe);
						}
						byte[] datapps = new byte[i_ppsSize];
						bytepps.get(datapps);
						try {
							m_outputStream.write(datapps);
						} catch (IOException ioe) {
							LogHelper.w(TAG, "failed writing debug data to file");
							throw new RuntimeException(ioe);
						}
					}
				}
			}

			LogHelper.i(TAG,"m_codec configure systime " + (System.currentTimeMillis() - time));
			// With a null surface the decoder writes frames into output ByteBuffers, which the
			// soft path passes to native.
			if(IsSoftSurface()){
				LogHelper.i(TAG,"m_codec configure soft surface null");
				m_codec.configure(format, null, null, 0);
			}else{
				try{
					LogHelper.i(TAG,"m_codec configure m_surface = " + m_surface);
			    	m_codec.configure(format, m_surface, null, 0);
				}catch (IllegalArgumentException e) {
					LogHelper.i(TAG,"m_codec configure fail");
					e.printStackTrace();
					i_err = -1;
				}
			}

		}
		return i_err;
	}
	
	/**
	 * Returns the name of a decoder for the MIME type and records its adaptive playback flag. The
	 * found flag ends the scan after the first decoder that lists the type, so the level
	 * comparison only ranks entries within that one decoder.
	 */
	@SuppressLint("NewApi") 
	private String getBestCodecName(String mime){
		String best_codec = null;
		int best_profile_level = -1;
		int codecCount = MediaCodecList.getCodecCount();
		int codecIndex = 0;
		boolean found = false;

		Log.i(TAG, "codec number:" + codecCount +
				",android version:" + Build.VERSION.SDK_INT);
		Log.i(TAG, "product model:" + Build.MODEL + ",version sdk:" 
				+ Build.VERSION.SDK + ",release version:" + Build.VERSION.RELEASE);
		while (codecIndex < codecCount && !found){
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(codecIndex);
			Log.i(TAG, "codec name:" + info.getName() +
					", is encoder:" + info.isEncoder());
			if (!info.isEncoder()){
				String[] types = info.getSupportedTypes();
				for (int j = 0; j < types.length; j++){
					Log.i(TAG, "type:"+j+","+types[j]);
					if (types[j].equals(mime)){
						int max_level = 0;
						MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(types[j]);

						// The highest level among the profile/level pairs is the score; for
						// example pairs with levels 512 and 2048 score 2048.
						for(int k = 0; k < cap.profileLevels.length; k++){
							Log.i(TAG, "profile level:" + k +
									", profile:" + cap.profileLevels[k].profile +
									",level:" + cap.profileLevels[k].level);
							if (cap.profileLevels[k].level > max_level){
								max_level = cap.profileLevels[k].level;
							}
						}
						boolean adaptive = cap.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
						Log.i(TAG, "adaptive:" + adaptive);
						if (max_level > best_profile_level){
							best_profile_level = max_level;
							best_codec = info.getName();
							m_bCanbeReconfigure = adaptive;
						}

						found = true;
					}
				}
			}
			codecIndex++;
		}

		Log.i(TAG, "best codec name:" + best_codec);
		return best_codec;
	}

	/**
	 * Resets EOF, the mdat flag and both state machines before building, so a rebuilt codec starts
	 * fresh. Returns -1 for an unknown type, a non-positive size or any create, configure or start
	 * failure; a debug-file open failure throws RuntimeException.
	 */
	private int stxCodecEngineCreate(int i_nMime, int i_nWidth, int i_nHeight, int i_extraSize,int i_spsSize,int i_ppsSize) {
		int i_err = 0;
		
		String mime = "";
		
		if(m_bIsWriteFile){
			try {
				m_outputStream = new FileOutputStream(m_strFile);
				LogHelper.d(TAG, "encoded output will be saved as " + m_strFile);
			} catch (IOException ioe) {
				LogHelper.w(TAG, "Unable to create debug output file " + m_strFile);
				throw new RuntimeException(ioe);
			}
		}
		
    	m_bIsEOF = false;
    	m_bIsBeginGetMdat = false;
    	flushstate();
		mime = stx_get_mime(i_nMime);
		if (mime.equals("")) {
			i_err = -1;
			LogHelper.e(TAG, "stx_get_mine fail: " + i_err + " mine: " + mime);
		} else {
			if (i_nWidth > 0 && i_nHeight > 0) {
				m_info = new MediaCodec.BufferInfo();
				if(m_info == null){
					i_err = -1;
					LogHelper.e(TAG, "m_info new fail");
				}else{
					m_inputInfo = new InputInfo();
					if (m_inputInfo == null) {
						i_err = -1;
						LogHelper.e(TAG, "m_inputInfo null");
					} else {
						m_outputInfo = new OutputInfo();
						if(m_outputInfo == null){
							i_err = -1;
							LogHelper.e(TAG, "m_outputInfo null");
						}else{
							long time = System.currentTimeMillis();
							try {
								LogHelper.i(TAG,"createDecoderByType systime " + (System.currentTimeMillis() - time) + "sdk version:" + Integer.parseInt(Build.VERSION.SDK));
								try {
									m_codec = createCodecInternal(mime);
								} catch (Exception e1) {
									e1.printStackTrace();
									return -1;
								}
								if (m_codec == null){
									i_err = -1;
									LogHelper.e(TAG, "m_codec createDecoderByType fail");
									return i_err;
								}

								LogHelper.i(TAG,"i_extraSize: " + i_extraSize + " SPS "+ i_spsSize + " PPS "+i_ppsSize + " systime " + (System.currentTimeMillis() - time));

								// Turning the configure failure into an IllegalStateException
								// sends it to the same catch as start failures, which releases the
								// codec.
								if (stxCodecConfigure(i_nMime,i_nWidth, i_nHeight,  i_extraSize,i_spsSize,i_ppsSize) != 0) {
									throw new IllegalStateException("m_codec configure fail");
								}

								LogHelper.i(TAG,"m_codec configure systime " + (System.currentTimeMillis() - time));

								LogHelper.i(TAG,"m_codec start systime " + (System.currentTimeMillis() - time));
								m_codec.start();
								// The arrays are fetched only after start, and both state machines
								// index them by dequeued buffer index.
								m_InputBuffers = m_codec.getInputBuffers();
								m_OutputBuffers = m_codec.getOutputBuffers();
								LogHelper.e(TAG,"m_codec create finished, in:"+m_InputBuffers.length + ",out:"+m_OutputBuffers.length);
								LogHelper.i(TAG,"m_codec create end===== systime " + (System.currentTimeMillis() - time));
							} catch (IllegalStateException e) {
								LogHelper.i(TAG,"m_codec create fail");
								e.printStackTrace();
								// the codec that failed is released, so the next create makes a new one
								m_codec.release();
								m_codec = null;
								i_err = -1;
							}
						}
					}
				}
			} else {
				i_err = -1;
				LogHelper.e(TAG, "i_nWidth: " + i_nWidth + " i_nHeight: "
						+ i_nHeight);
			}
		}
		return i_err;
	}

    /**
     * Returns 0 without creating when a codec already exists or no surface is set; creation then
     * waits until classCodecAvaiableProb, seeing a surface but no codec, returns 17.
     */
    private int classCodecCreate(int i_nMime, int i_nWidth, int i_nHeight, int i_extraSize,int i_spsSize,int i_ppsSize) {
        int i_err = 0;
        synchronized (this) {
            if (m_codec != null) {
                LogHelper.i(TAG, "20150428 CodecCreate m_codec != null");
                i_err = 0;
            }else if(m_surface == null){
                LogHelper.i(TAG, "20150428 CodecCreate sufrace null, no create exit");
                i_err = 0;
            }else{
                i_err = stxCodecEngineCreate(i_nMime,i_nWidth,i_nHeight, i_extraSize,i_spsSize,i_ppsSize);
            }
        }
        return i_err;
    }

    /**
     * Runs one input step and one output step under the monitor. Returns -1 if either step fails.
     * Otherwise it returns the input code, and the output step's other codes, including its 1 at
     * EOF, are not passed on. An IllegalStateException from the codec also gives -1.
     */
    private int classCodecAvaiableProb(int i_nType, int i_nWaitTime) {
        int i_err = 0;
        int input_i_err = 0;
        synchronized (this) {
            try{
                // Without a codec, 3 tells the caller to wait for a surface, while 17 signals that
                // a surface exists and the codec must be created again.
                if (m_codec == null) {
                	if(null == m_surface ){
                		i_err = 3;
                        LogHelper.i(TAG, "20150428 m_codec null would block");
                	}else{
                    	i_err = 17; //STX_RESTART
                        LogHelper.i(TAG, "20150428 m_codec STX_RESTART");
                	}
                }else{
            		input_i_err = InputProc(i_nWaitTime);
                	if(input_i_err == -1) {
                		i_err = -1;
                		LogHelper.e(TAG,"InputProc err");
                	}else{
                		LogHelper.i(TAG,"InputProc: "+input_i_err);
                		i_err = OutputProc(i_nWaitTime);
                    	if (i_err == -1) {
                    		LogHelper.e(TAG,"OutputProc err");
                    	}else{
                    		LogHelper.i(TAG,"OutputProc: "+i_err);
                    		i_err = input_i_err;
                    	}
                	}
                }
            }catch (IllegalStateException e){
            	e.printStackTrace();
                i_err = -1;
            }
            LogHelper.i(TAG, "20150428 avaiable proc end");
        }
        LogHelper.i(TAG,"codec thread i_err: "+i_err);
        return i_err;
    }

    /**
     * Always clears both state machines, so held buffer indices are dropped; codec.flush() runs
     * only after a sample was queued. Returns -1 if flush throws.
     */
    private int classCodecFlush() {
        int i_err = 0;
        synchronized (this) {
        	if(m_codec != null)
			{
        		LogHelper.i(TAG,"m_codec is flush:" + m_bIsBeginGetMdat);
	                flushstate();
	                if(m_bIsBeginGetMdat){
	                    try {
	                        m_codec.flush();
	                    } catch (IllegalStateException e) {
	                    	e.printStackTrace();
	                        i_err = -1;
	                    }
	                }
			}
        }
        return i_err;
    }
    
    /**
     * Returns null if createDecoderByType throws IOException. As a side effect,
     * m_bCanbeReconfigure is overwritten from the capabilities of the type that matches without
     * regard to case.
     */
    @SuppressLint("NewApi")
	private MediaCodec createCodecInternal(String mime){
		MediaCodec codec = null;
		try {
			codec = MediaCodec.createDecoderByType(mime);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		MediaCodecInfo info = codec.getCodecInfo();
		String[] types = info.getSupportedTypes();
		for (String type : types) {
			if (type.equalsIgnoreCase(mime)) {
				MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(type);
				m_bCanbeReconfigure = cap.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
				LogHelper.e(TAG, "mine found, " + mime + "," + type + ",adaptive:" + m_bCanbeReconfigure);
				break;
			}
		}

		Log.i(TAG, "create codec internal, codec:" + codec);
    	return codec;
    }

    /**
     * With adaptive playback the running codec is kept and 0 is returned. Otherwise the codec is
     * flushed, stopped and released, then a new one is created, configured, started and its buffer
     * arrays refetched. Failure to create leaves m_codec null and returns -1.
     */
    private int classCodecReconfigure(int i_nMime, int i_nWidth,
                                 int i_nHeight, int i_extraSize,int i_spsSize,int i_ppsSize) {
        int i_err = 0;
        synchronized (this) {
        	if(m_codec != null)
			{
        		LogHelper.i(TAG,"m_codec to reconfigure");
        		try {
        			LogHelper.e(TAG,"reconfigure:"+m_bCanbeReconfigure);
        			if(!m_bCanbeReconfigure){
            			LogHelper.e(TAG,"m_codec to stop");
            			m_codec.flush();
		                m_codec.stop();
		                m_codec.release();
			            LogHelper.e(TAG,"m_codec to configure");
                        try {
							m_codec = createCodecInternal(stx_get_mime(i_nMime));
						} catch (Exception e) {
							e.printStackTrace();
							// the old codec is released: none is left to use
							m_codec = null;
							return -1;
						}
                        if (m_codec == null){
                            i_err = -1;
                            LogHelper.e(TAG,"m_codec createDecoderByType fail");
                        }else{
                			stxCodecConfigure(i_nMime,i_nWidth, i_nHeight,  i_extraSize,i_spsSize,i_ppsSize);
                        	LogHelper.e(TAG,"m_codec to start" );
                        	m_codec.start();
	                        m_InputBuffers = m_codec.getInputBuffers();
	                        m_OutputBuffers = m_codec.getOutputBuffers();
	                        LogHelper.e(TAG,"m_codec finished, in:"+m_InputBuffers.length + ",out:"+m_OutputBuffers.length);
                        }
        			}
                } catch (IllegalStateException e) {
                	e.printStackTrace();
                    i_err = -1;
                }
			}
        }
        return i_err;
    }
    
    
	/**
	 * Callbacks native invokes once registered; each forwards to a class* method of the outer
	 * engine.
	 */
	public interface CodecEngineCb {
		public int CodecCreate(int i_nMime, int i_nWidth, int i_nHeight,
                               int i_extraSize,int i_spsSize,int i_ppsSize);

		public int CodecDetroy();

		public int CodecAvaiableProb(int i_nType, int i_nWaitTime);
		
		public int CodecReleaseOutputBuffer(int i_idx);
		
		public int CodecFlush();
		
		public int CodecReconfigure(int i_nMime, int i_nWidth, int i_nHeight,
                                    int i_extraSize,int i_spsSize,int i_ppsSize);
	}
	
	/**
	 * GetPlayStatus gates input, GetSampleData and GetHeaderData fill the given buffers, the Set*
	 * methods report output, and engineReset and engineResume follow surface changes.
	 */
	private native int RegCodecEngineListener(CodecEngineCb listener);

	private native int GetSampleData(ByteBuffer buffer);

	private native int GetPlayStatus();

	private native int GetHeaderData(ByteBuffer extra,ByteBuffer sps,ByteBuffer pps);

	private native int SetOutFrameInfo(long pts);
	
	private native int SetRawFrameInfo(ByteBuffer buffer, int idx,int capacity, int size, int offset, long pts);
	
	private native int SetOutputFormat(int colorFormatFromCodec,int width, int height, int crop_left,int crop_right, int crop_top,int crop_bottom);
	
	private native int engineReset(int i_nMode);
	
	private native int engineResume(int i_nMode);
	
	/**
	 * CodecCreate and CodecReconfigure catch every Throwable and return -1, so a RuntimeException
	 * from a debug write or a configure failure reaches native only as an error code.
	 */
	CodecEngineCb     m_codeclisten = new CodecEngineCb(){
    	

		public int CodecFlush(){
			return classCodecFlush();
		}

		public int CodecReconfigure(int i_nMime, int i_nWidth, int i_nHeight,
                                    int i_extraSize,int i_spsSize,int i_ppsSize){
			int error = 0;
            try {
                error = classCodecReconfigure(i_nMime, i_nWidth, i_nHeight,
                        i_extraSize,i_spsSize,i_ppsSize);
            }catch (Throwable e){
                error = -1;
                e.printStackTrace();
            }
			return error;
		}

		public int CodecAvaiableProb(int i_nType, int i_nWaitTime){
			return classCodecAvaiableProb(i_nType, i_nWaitTime);
		}
		
		public int CodecCreate(int i_nMime, int i_nWidth, int i_nHeight, int i_extraSize,int i_spsSize,int i_ppsSize){
			int error = 0;
			try {
				error = classCodecCreate(i_nMime, i_nWidth, i_nHeight,  i_extraSize,i_spsSize,i_ppsSize);
			} catch (Throwable e) {
				error = -1;
				e.printStackTrace();
			}
			return error;
		}

		public int CodecDetroy(){
			LogHelper.i(TAG,"20150428 from listen CodecDetroy this hash " + hashCode());
			CodecEngineDetroy();
			return 0;
		}
		
		public int CodecReleaseOutputBuffer(int i_idx){
			// Takes the monitor, so the codec is not destroyed between the check and the release.
			synchronized (CodecEngine.this) {
				if (m_codec != null) {
					LogHelper.i(TAG, "CodecReleaseOutputBuffer Idx: " + i_idx);
					// Releases the buffer without rendering.
					m_codec.releaseOutputBuffer(i_idx, false);
				}
			}

			return 0;
		}
    };
    
    /**
     * Standalone decode loop fed by the extractor field; it needs m_codec started and both buffer
     * arrays fetched before run is called. It exits on interrupt, on m_IsThreadStop, on an output
     * EOS flag or on an interrupted sleep, and then sets m_ThreadStop for waitTestEnd.
     */
    public class MediaCodecThread extends Thread {
    	boolean m_isStartRender = false;
    	boolean m_isFirst = true;
    	boolean m_isSleep = false;

    	public void run() {

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();


			boolean isEOS = false;
			long startMs = System.currentTimeMillis();
			while (!Thread.interrupted()) {
				if(m_IsThreadStop){
					break;
				}
				m_isSleep = false;
				if (!isEOS) {
					int inIndex = m_codec.dequeueInputBuffer(10);
					if (inIndex >= 0) {
						ByteBuffer buffer = m_InputBuffers[inIndex];
						// A negative size means the extractor has no more samples, so end of
						// stream is queued once and no input is dequeued after that.
						int sampleSize = extractor.readSampleData(buffer, 0);
						LogHelper.d(TAG,"extractor readSampleData sampleSize " + sampleSize + " buffer capabilitey " + buffer.capacity());
						if (sampleSize < 0) {
							LogHelper.d(TAG,"InputBuffer BUFFER_FLAG_END_OF_STREAM");
							m_codec.queueInputBuffer(inIndex, 0, 0, 0,MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							isEOS = true;
						} else {
							if(m_isFirst){
								LogHelper.i(TAG,"time first input code: " + System.currentTimeMillis());
								m_isFirst = false;
							}
							if (m_bIsWriteFile && (m_outputStream != null)) {
								byte[] data = new byte[sampleSize];
								buffer.get(data);
								try {
									m_outputStream.write(data);
								} catch (IOException ioe) {
									LogHelper.w(TAG, "failed writing debug data to file");
									throw new RuntimeException(ioe);
								}
							}
							// The extractor's sample time becomes the presentation time, and
							// advance moves it to the next sample for the next pass.
							m_codec.queueInputBuffer(inIndex, 0, sampleSize,extractor.getSampleTime(), 0);
							extractor.advance();
							m_isSleep = false;
						}
					} else {
						m_isSleep = true;
					}
				}

				int outIndex = m_codec.dequeueOutputBuffer(info, 10);
				switch (outIndex) {
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					LogHelper.d(TAG,"Time INFO_OUTPUT_BUFFERS_CHANGED " + System.currentTimeMillis());
					m_OutputBuffers = m_codec.getOutputBuffers();
					m_isSleep = true;
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					LogHelper.i(TAG,"Time ------------ New format " + m_codec.getOutputFormat() + " time " + System.currentTimeMillis());
					m_isSleep = false;
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					LogHelper.i(TAG,"Time ----------- dequeueOutputBuffer timed outm, try again later! " + System.currentTimeMillis());
					m_isSleep = true;
					break;
				default:
					m_isSleep = false;
					ByteBuffer buffer = m_OutputBuffers[outIndex];
					LogHelper.d(TAG,"frame out capabilitey " + buffer.capacity() + " frame size " + info.size + " offset " + info.offset + " pts " + info.presentationTimeUs);
					m_isStartRender = true;
					if(IsSoftSurface()){
						m_codec.releaseOutputBuffer(outIndex, false);
						LogHelper.i(TAG,"soft release buffer false");
					}else{
						m_codec.releaseOutputBuffer(outIndex, true);
						LogHelper.i(TAG,"sys release buffer true");
					}
					break;
				}

				// info is only refilled when a buffer is dequeued, so this test reacts to the
				// flags of the last real output buffer.
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					LogHelper.d(TAG,"OutputBuffer BUFFER_FLAG_END_OF_STREAM, decode finished!!!!!");
					break;
				}

				// Until the first frame is output the loop never sleeps, which keeps startup
				// latency down.
				if(!m_isStartRender){
					m_isSleep = false;
				}
				
				// The 10 ms sleep is taken only when the last step made no progress, such as no
				// free input buffer or try-again on output.
				if(m_isSleep){
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			// Reached on every exit path, so waitTestEnd can return.
			m_ThreadStop = true;
    	}
    }
}
