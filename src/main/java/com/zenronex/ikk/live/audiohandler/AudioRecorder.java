/*
 * A singleton that captures microphone audio and sends it out encoded. Each capture is resampled
 * to 22050 Hz, echo-cancelled against the mixer's playback when possible, preprocessed,
 * Vorbis-encoded and sent through NetCommand. RecordThread writes resampled chunks into pcmBuffer
 * and notifies dataLock; SendThread waits on dataLock until 1024 bytes are queued, then processes
 * and sends them. setRunning(true) starts both threads and setRunning(false) lets them wind down.
 * RecordThread frees the encoders only after SendThread has cleared sendActive, which is why every
 * start initializes them again.
 */
package com.zenronex.ikk.live.audiohandler;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.net.NetCommand;

public class AudioRecorder {
	private static int sampleRate = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Bytes requested per read, and the lower bound on the AudioRecord buffer size.
	 */
	private static int bufferSize = 2048;

	

	/**
	 * Created when the class initializes, so the constructor's native setup runs once at that
	 * point.
	 */
	private static AudioRecorder instance = new AudioRecorder();
	private int audioSource = MediaRecorder.AudioSource.MIC;
	private Thread recordThread;

	private boolean paused;

	/**
	 * pauseLock guards paused for the capture loop; dataLock guards the handoff of pcmBuffer from
	 * RecordThread to SendThread.
	 */
	private Object pauseLock = new Object();
	private Object dataLock = new Object();

	private volatile boolean running = false;
	/**
	 * sendActive is true while SendThread's loop runs, and RecordThread polls it before freeing
	 * encoders; recording is true while RecordThread runs, and setRunning(true) polls it.
	 */
	volatile boolean sendActive = false;
	volatile boolean recording = false;
	public long lastTimestamp = 0;

	private AudioHandler audioHandler = new AudioHandler();
	private ByteRingBuffer pcmBuffer;
	private AudioMixer effectProcessor;
	private VolumeListener volumeListener;

	private SendThread sendThread;

	private AudioRecorder() {
		this.audioHandler.initEncoders();
		this.audioHandler.initPcmProcess();
		this.pcmBuffer = new ByteRingBuffer();
		
		this.effectProcessor = AudioMixer.getInstance();
	}

	

	public static AudioRecorder getInstance() {
		return instance;
	}

	/**
	 * Pausing takes effect at the capture loop's next pass; resuming wakes RecordThread if it is
	 * waiting.
	 */
	public void setPaused(boolean value) {
		synchronized (this.pauseLock) {
			this.paused = value;
			if (!value) {
				this.pauseLock.notify();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		// A repeated call with the current value is ignored.
		if (running == this.running) {
			return;
		}

		this.running = running;
		if (this.running) {
			// Keeps running false while an earlier RecordThread is still alive, so its loop exits,
			// then polls every 50 ms until that thread clears recording.
			while (this.recording) {
				this.running = false;
				SystemClock.sleep(50);
			}
			this.running = true;

			this.recordThread = null;
			if (this.sendThread != null) {
				this.sendThread.setActive(false);
				this.sendThread = null;
			}

			// Needed again because the previous RecordThread freed the encoders and the converter
			// on its way out.
			this.audioHandler.initEncoders();
			this.audioHandler.initPcmProcess();

			recordThread = new RecordThread();
			recordThread.start();

			this.sendThread = new SendThread();
			this.sendThread.setActive(true);
			this.sendThread.start();
		}
		else {
			// Wakes a RecordThread waiting in the pause loop so it sees running false, leaves its
			// loop and carries out the teardown.
			synchronized (this.pauseLock) {
				this.pauseLock.notifyAll();
			}
			this.recordThread = null;
			if (this.sendThread != null) {
				this.sendThread.setActive(false);
				this.sendThread = null;
			}
		}
	}

	class RecordThread extends Thread {
		long loopTimeMillis = 0;

		public void run() {
			recording = true;
			lastTimestamp = 0;

			// Capture is 44100 Hz mono 16-bit PCM, with a buffer of at least bufferSize bytes.
			int minBufferSizeInByte = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_IN_MONO, audioFormat);

			final AudioRecord iAudioRecord = new AudioRecord(audioSource,
					sampleRate, AudioFormat.CHANNEL_IN_MONO, audioFormat,
					minBufferSizeInByte < bufferSize ? bufferSize : minBufferSizeInByte);

			// When the recorder cannot initialize, the thread tears down the same way as a normal
			// stop: it stops SendThread, waits for it to exit, then frees the native state.
			if (iAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				running = false;
				if (sendThread != null) {
					sendThread.setActive(false);

				}
				while (sendActive) {
					synchronized (dataLock) {
						dataLock.notify();
					}
					SystemClock.sleep(100);
				}
				recording = false;
				audioHandler.freeEncoders();
				audioHandler.freePcmProcess();
				iAudioRecord.release();
				return;
			}

			iAudioRecord.startRecording();

			// readFrame has room for 4096 bytes, but each read asks for 2048; frame holds the
			// converted output.
			byte[] readFrame = new byte[bufferSize * 2];
			byte[] frame = new byte[1024];

			int readResult = 0;

			while (running) {
				this.loopTimeMillis = System.currentTimeMillis();
				synchronized (pauseLock) {
					// The loop guards against spurious wakeups and lets setRunning(false) end a
					// pause.
					while (paused && running) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				readResult = iAudioRecord.read(readFrame, 0, bufferSize);
				// Converting 44100 Hz to 22050 Hz roughly halves the data, so 2048 bytes read give
				// about 1024, matching frame's length.
				readResult = audioHandler.convertPcm(readFrame, frame, readResult, frame.length, sampleRate, 22050, 1);
				// Only positive results are queued; the notify wakes SendThread if it is waiting
				// for data.
				if (readResult > 0) {
					synchronized (dataLock) {
						pcmBuffer.write(frame, readResult);
						dataLock.notify();
					}
				}
			}

			// Bytes left unsent at stop are discarded.
			pcmBuffer.clear();

			// The encoders are freed only after SendThread has exited, because it still uses them; it waits on dataLock.
			while (sendActive) {
				synchronized (dataLock) {
					dataLock.notify();
				}
				SystemClock.sleep(100);
			}

			lastTimestamp = 0;
			audioHandler.freeEncoders();
			audioHandler.freePcmProcess();
			iAudioRecord.stop();
			iAudioRecord.release();

			recording = false;
		}
	}

	class SendThread extends Thread {
		/**
		 * Each frame SendThread takes is 1024 bytes, the size of one converted chunk from
		 * RecordThread.
		 */
		int frameSize = 1024;
		boolean active = false;

		byte[] inputFrame = new byte[this.frameSize];
		byte[] processedFrame = new byte[this.frameSize];
		byte[] encodedFrame = new byte[this.frameSize];

		public void setActive(boolean value) {
			this.active = value;
		}

		public SendThread() {
		}

		boolean usedEcho = false;
		int result = 0;

		public void run() {
			while (isRunning() && this.active) {
				// Set again on every pass, so RecordThread's polling sees the thread as alive
				// until the loop ends.
				sendActive = true;

				synchronized (dataLock) {
					// After each wake the loop checks active and running again, so a stop releases
					// the waiting thread as well as new data does.
					while (this.active && isRunning())
					{
						this.result = pcmBuffer.read(this.inputFrame, 0, this.frameSize); // 读到-1表示数据不足
						if (this.result > -1) {
							break; // 读取到数据，则停止循环
						}

						try {
							dataLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// A stop during the wait ends the thread without processing the frame.
				if (!isRunning() || !this.active) {
					break;
				}

				if (this.result <= 0) {
					continue;
				}

				// 计算音量
				if (volumeListener != null) {
					// Mean of squared 16-bit samples over the frame. The samples are halved only
					// when a volumeListener is set.
					float temp = 0;
					for (int i = 0; i + 1 < this.frameSize; i += 2) {
						short sample = (short) ((this.inputFrame[i] & 0xff) | (this.inputFrame[i + 1] << 8));
						temp = temp + sample * sample;
						sample = (short) (sample / 2);// 发送语音为本来的50%
						this.inputFrame[i] = (byte) sample;
						this.inputFrame[i + 1] = (byte) (sample >> 8);
					}
					// The sum is divided by 512, the number of samples in the frame. If every
					// sample is 100, the reported volume is 10000 and the samples sent are 50.
					volumeListener.onVolumeChanged(temp / (this.frameSize / 2));
				}

				// aec
				this.usedEcho = false;
				byte[] near = null;
				// Echo cancellation runs only when versionCode is above 1, the mixer is playing
				// and it returns a frame of the same length; its output goes to processedFrame,
				// and otherwise inputFrame is used unchanged.
				if (AppConfig.versionCode > 1 && this.result > 0
						&& effectProcessor.isPlaying()) {
					near = effectProcessor.takeFrame(this.result);
					if (near != null) {
						this.usedEcho = true;
						audioHandler.cancelSpeexEcho(near, this.inputFrame, this.processedFrame);
					}
				}

				// 噪音处理 
				if (this.usedEcho) {
					for (int i = 0; i + 1 < 1024; i += 2) {
						// Scales each 16-bit sample to about two thirds, dividing first: 100 becomes 66.
						short sample = (short) ((processedFrame[i] & 0xff) | (processedFrame[i + 1] << 8));
						sample = (short) (sample / 3 * 2);
						processedFrame[i] = (byte) sample;
						processedFrame[i + 1] = (byte) (sample >> 8);
					}
					// The preprocessor works in place on the buffer that is encoded below.
					audioHandler.runSpeexPreprocess(this.processedFrame);
				} else {
					audioHandler.runSpeexPreprocess(this.inputFrame);
				}

				// 编码
				int[] outSize = new int[1];
				// The result is 0 when the encoder handle is -1; only positive byte counts are
				// sent, together with outSize[0].
				int byteCount = audioHandler.vorbisEncodeFrame(this.usedEcho ? this.processedFrame : this.inputFrame, encodedFrame, this.frameSize, this.frameSize, outSize);
				if (byteCount > 0) {
					NetCommand.getInstance().sendMediaData(encodedFrame, byteCount, outSize[0]);
				}

			}
			sendActive = false;
			super.run();
		}

	}

	public interface VolumeListener {
		public void onVolumeChanged(float volume);
	}

}
