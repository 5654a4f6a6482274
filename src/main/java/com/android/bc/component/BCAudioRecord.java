/*
 * Wraps an Android AudioRecord that captures microphone audio and pushes each chunk of at least
 * BUFFER_MIN_SIZE bytes to an IRecordDelegate from a background thread. startRecord first probes
 * the microphone with a throwaway recorder (getRecordState), then lazily runs initRecord, starts
 * capture and launches a RecordRunnable thread. The worker thread and the stop and release methods
 * share mAudioRecord under a lock on this instance. stopRecord clears the worker's loop flag, then
 * stops and releases the recorder and its echo-cancel and noise-suppress effects and resets
 * mIsInit, so the next startRecord builds everything again from its arguments.
 */
package com.android.bc.component;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

public class BCAudioRecord {
    public static final int SAMPLE_RATE_16000 = 16000;

    private static final String TAG = "BCAudioRecord";

    /**
     * Read by the worker thread and stopped or released by callers, always inside
     * synchronized(this); set to null by stopRecord and release so the worker's null check ends
     * its loop.
     */
    private AudioRecord mAudioRecord = null;

    private int mSampleRate = 0;
    private int mRecordEncodeType;
    private int mChannelConfig = 0;
    private int mBufferSize = 0;
    private AcousticEchoCanceler mAcousticEchoCanceler;
    private NoiseSuppressor mNoiseSuppressor;

    /**
     * mIsInit makes initRecord a no-op until stopRecord resets it; mIsRecording makes startRecord
     * and stopRecord no-ops when already in the requested state.
     */
    private Boolean mIsInit = false;
    private Boolean mIsRecording = false;

    private Thread mRecordThread = null;
    private RecordRunnable mRecordRunnable = null;

    private IRecordDelegate mDelegate = null;

    /**
     * Serves as both the AudioRecord buffer size in bytes and the size of each read; reads
     * returning fewer bytes are not delivered.
     */
    public static final int BUFFER_MIN_SIZE = 2048;

    /**
     * Results of getRecordState, which startRecord passes straight back to its caller when the
     * probe does not succeed.
     */
    public static final int STATE_NO_PERMISSION = -2;
    public static final int STATE_RECORDING = -3;
    public static final int STATE_SUCCESS = 1;



    /**
     * Invoked on the recording thread, not the caller's thread.
     */
    public interface IRecordDelegate {
        void recordDataUpdate(byte[] buffer, int size);
    }

    private class RecordRunnable implements Runnable {

        /**
         * Checked before every read, so clearing it ends the loop after the current read returns.
         */
        private Boolean mRecordThreadRunning = false;
        public void run() {
            // Allocated once and reused for every read, so a delegate that keeps the array past
            // its callback sees it overwritten by the next chunk.
            byte[] readBuffer = new byte[mBufferSize];

            while (mRecordThreadRunning) {
                int bufferReadResult;
                // Holding the lock during read keeps stopRecord from releasing the recorder
                // mid-read; the null check exits once stopRecord or release has cleared the field.
                synchronized (BCAudioRecord.this) {
                    if (null == mAudioRecord) {
                        Log.e(TAG, "(run) --- mAudioRecord is null");
                        break;
                    }

                    bufferReadResult = mAudioRecord.read(readBuffer, 0, mBufferSize);
                }

                // A negative result is an AudioRecord error code and ends the thread; results
                // between 0 and BUFFER_MIN_SIZE - 1 are skipped and the loop reads again.
                if (bufferReadResult < 0) {
                    Log.e(TAG, "(run) --- read error bufferReadResult " + bufferReadResult);
                    break;
                } else if (BUFFER_MIN_SIZE <= bufferReadResult) {
                    if (bufferReadResult != mBufferSize) {
                        Log.d(TAG, "(run) --- bufferReadResult != mBufferSize");
                        byte[] bufferTemp = new byte[bufferReadResult];
                        System.arraycopy(readBuffer, 0, bufferTemp, 0, bufferReadResult);

                        readBuffer = bufferTemp;
                    }

                    // The delegate is read on every chunk, so setDelegate can swap or clear it
                    // while recording.
                    if (null != mDelegate) {
                        mDelegate.recordDataUpdate(readBuffer, bufferReadResult);
                    }
                }
            }
        }

        public Boolean getRecordThreadRunning() {
            return mRecordThreadRunning;
        }

        public void setRecordThreadRunning(Boolean mRecordThreadRunning) {
            this.mRecordThreadRunning = mRecordThreadRunning;
        }
    }

    /**
     * Returns 0 on success or when already initialised (the arguments are then ignored), and -1 if
     * the AudioRecord constructor throws, leaving mIsInit false.
     */
    public int initRecord(int channelConfig, int recordEncodeType, int sampleRate) {
        if (mIsInit) {
            return 0;
        }

        mChannelConfig = channelConfig;

        mRecordEncodeType = recordEncodeType;

        mSampleRate = sampleRate;

        int mAudioSource = MediaRecorder.AudioSource.MIC;
        // chkNewDev is true on JELLY_BEAN and later, which selects source 7; older versions use
        // the MIC source.
        if (chkNewDev()) {
            mAudioSource = 7;
        } else {
            mAudioSource = MediaRecorder.AudioSource.MIC;
        }

        // An existing recorder is kept as is, so only the first configuration after a stop takes
        // effect.
        if (mAudioRecord == null) {
            mBufferSize = BUFFER_MIN_SIZE;

            try {
                mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mChannelConfig, mRecordEncodeType, mBufferSize);
            } catch (Exception e) {
                e.printStackTrace();

                return -1;
            }
        }

        // Both effects attach to the recorder's audio session, and each is only enabled when the
        // device reports it available and create returns an instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int audioSessionId = mAudioRecord.getAudioSessionId();

            if (AcousticEchoCanceler.isAvailable()) {
                mAcousticEchoCanceler = AcousticEchoCanceler.create(audioSessionId);
                if (mAcousticEchoCanceler != null && !mAcousticEchoCanceler.getEnabled()) {
                    mAcousticEchoCanceler.setEnabled(true);
                }
            }

            if (NoiseSuppressor.isAvailable()) {
                mNoiseSuppressor = NoiseSuppressor.create(audioSessionId);
                if (mNoiseSuppressor != null && !mNoiseSuppressor.getEnabled()) {
                    mNoiseSuppressor.setEnabled(true);
                }
            }
        }

        mIsInit = true;

        return 0;
    }

    /**
     * Returns 0 when started or already recording, STATE_NO_PERMISSION or STATE_RECORDING from the
     * probe, or -1 when initialisation fails.
     */
    public int startRecord(int channelConfig, int recordEncodeType, int sampleRate) {
        if (mIsRecording) {
            return 0;
        }

        // The probe opens and releases its own recorder before the real one is created, so both
        // never hold the microphone at once.
        int okRet = getRecordState();
        if (okRet != STATE_SUCCESS)
            return okRet;

        if (!mIsInit) {
            int initRet = initRecord(channelConfig, recordEncodeType, sampleRate);
            if (initRet < 0) {
                Log.e(TAG, "(startRecord) --- init failed");

                return -1;
            }
        }

        if (null == mAudioRecord) {
            Log.e(TAG, "(startRecord) --- mAudioRecord is null");
            return -1;
        }

        // The flag, runnable and thread are set up under the same lock the worker takes, so the
        // worker's first read happens after startRecording.
        synchronized (this) {
            mAudioRecord.startRecording();

            mIsRecording = true;

            //start runnable
            mRecordRunnable = new RecordRunnable();
            mRecordRunnable.setRecordThreadRunning(true);
            mRecordThread = new Thread(mRecordRunnable);
            mRecordThread.start();
        }

        return 0;
    }

    /**
     * Probes capture with a separate 44100 Hz mono 16-bit recorder: STATE_NO_PERMISSION if
     * startRecording throws or the read returns no samples, STATE_RECORDING if the recorder fails
     * to enter the recording state, otherwise STATE_SUCCESS.
     */
    public int getRecordState() {
        try {
            int minRecorderBuffSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // The buffer is 100 times the reported minimum, while each probe read asks for only
            // minRecorderBuffSize shorts.
            AudioRecord pcmRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    minRecorderBuffSize * 100);
            short[] pData = new short[minRecorderBuffSize];
            try {
                pcmRecorder.startRecording();
            } catch (Exception e1) {
                e1.printStackTrace();
                if (pcmRecorder != null) {
                    pcmRecorder.release();
                    Log.e(TAG, "startRecording Exception");
                }
                return STATE_NO_PERMISSION;
            }

            int nRet;
            if (pcmRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                if (pcmRecorder != null) {
                    pcmRecorder.stop();
                    pcmRecorder.release();
                    Log.e(TAG, "AudioRecord is in RECORDSTATE_RECORDING");
                }

                nRet = STATE_RECORDING;
            } else {
                int recordSize = pcmRecorder.read(pData, 0, pData.length);
                if (recordSize <= 0) {
                    if (pcmRecorder != null) {
                        pcmRecorder.stop();
                        pcmRecorder.release();
                    }

                    Log.e(TAG, "readSize <= 0");

                    return STATE_NO_PERMISSION;
                } else {
                    if (pcmRecorder != null) {
                        pcmRecorder.stop();
                        pcmRecorder.release();

                    }
                    nRet = STATE_SUCCESS;
                }
            }

            return nRet;
        } catch (Exception e2) {
            // Any other exception returns 1, the same value as STATE_SUCCESS, so startRecord
            // carries on.
            e2.printStackTrace();
            return 1;
        }
    }

    public int stopRecord() {
        if (!mIsRecording) {
            return 0;
        }

        mIsRecording = false;

        synchronized (this) {
            if (null != mAudioRecord) {
                // The flag is cleared before the recorder is nulled; the worker then leaves
                // through either the flag or the null check.
                mRecordRunnable.setRecordThreadRunning(false);

                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
                if (mAcousticEchoCanceler != null) {
                    mAcousticEchoCanceler.release();
                    mAcousticEchoCanceler = null;
                }
                if (mNoiseSuppressor != null) {
                    mNoiseSuppressor.release();
                    mNoiseSuppressor = null;
                }
                // Resetting this forces startRecord to call initRecord again with fresh arguments.
                mIsInit = false;
            }
        }

        return 0;
    }

    /**
     * Releases the recorder and effects but leaves mIsInit, mIsRecording and the effect fields
     * unchanged.
     */
    public void release() {
        if (mAudioRecord == null) {
            Log.e(TAG, "(release) --- is null");
        } else {
            synchronized (this) {
                mAudioRecord.release();
                mAudioRecord = null;

                if (mAcousticEchoCanceler != null) {
                    mAcousticEchoCanceler.release();
                }
                if (mNoiseSuppressor != null) {
                    mNoiseSuppressor.release();
                }
            }
        }
    }

    public IRecordDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(IRecordDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public Boolean getIsRecording() {
        return mIsRecording;
    }

    /**
     * Computes a loudness value as 10 * log10 of the mean of squared signed byte values; returns
     * -1 for a null buffer or a length longer than the buffer.
     */
    public int getSoundValue(int readLength, byte[] readBuffer) {
        if (readBuffer == null) {
            Log.e(TAG, "(getSoundValue) --- readBuffer is null");

            return -1;
        } else if (readLength > readBuffer.length) {
            return -1;
        }

        int average = 0;
        for (int i = 0; i < readLength; i++) {
            average += readBuffer[i] * readBuffer[i];
        }

        // Example: four bytes of value 10 give a sum of 400, a mean of 100 and 20. A readLength of
        // 0 gives NaN, which casts to 0.
        double _average = 10 * Math.log10((double) average / readLength);

        int _averageFloat = (int) _average;

        return _averageFloat;
    }

    /**
     * Returns true on JELLY_BEAN and later, false on older versions.
     */
    public static boolean chkNewDev() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? false : true;
    }

}
