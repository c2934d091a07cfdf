/*
 * Incoming packets are stored per source by onAudioPacket, which also drops streams idle for over
 * ten seconds whenever a new source appears. A playback thread started by setPlaying(true) pulls
 * up to 1024 bytes per pass, mixing the sources with pcmMix when two or more exist, and writes the
 * result to the track. While the recorder runs and takeFrame has been called, each played frame is
 * also queued for takeFrame. setPlaying(false) wakes and detaches the thread and reports the log
 * of empty pulls gathered during the session.
 */
package com.zenronex.ikk.live.audiohandler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.stat.CJFStatApi;
import com.zenronex.ikk.net.message.AudioMediaPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Singleton that merges decoded audio from several sources into one mono 16-bit AudioTrack. Stream
 * buffers, pending frames, the playback thread's wait and the handler's rebuild and release all use lock.
 */
public class AudioMixer {

	/**
	 * Created when the class loads, so getInstance needs no lock.
	 */
	private static AudioMixer instance = new AudioMixer();
	private Object lock = new Object();
	private boolean playing = false;
	/**
	 * Keyed by packet source; a ConcurrentHashMap, which the playback loop's size check reads
	 * outside lock.
	 */
	Map<Long, AudioStream> buffers = null;

	private PlaybackThread playbackThread = null;

	class AudioStream {

		long streamId;
		long lastActive;
		AudioPipeline jitterBuffer = null;

		public AudioStream() {
			jitterBuffer = new AudioPipeline();
		}
	}

	private AudioHandler audioHandler;
	/**
	 * Holds 1024-byte copies of played frames; it is cleared once it reaches 50 entries, and
	 * takeFrame drains it from the front.
	 */
	private ArrayList<byte[]> pendingFrames = new ArrayList<byte[]>();
	private boolean paused;

	private boolean ready = true;

	/**
	 * Used both for the minimum buffer size and for the track itself.
	 */
	private int sampleRate = 44100;

	/**
	 * Entries carry "len" and "time" for pulls that came back empty more than 20 ms into a pass;
	 * cleared on start and sent as text on stop.
	 */
	private List<JSONObject> logs = Collections
			.synchronizedList(new ArrayList<JSONObject>());

	/**
	 * Epoch seconds at the last start, reported with the stop time as the session window.
	 */
	private long startSeconds = 0;

	/**
	 * Last course id seen by onAudioPacket, reported as the sequence on stop.
	 */
	private long sequence;

	private AudioMixer() {
		buffers = new ConcurrentHashMap<Long, AudioStream>();

		// The exiting playback thread may free this, in which case setPlaying(true) builds it
		// again.
		audioHandler = new AudioHandler();
		audioHandler.initPcmProcess();
	}

	public static AudioMixer getInstance() {
		return instance;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		// A call with the current value does nothing, so a repeated start creates no second
		// thread.
		if (this.playing != playing) {
			this.playing = playing;

			if (this.playing) {

				startSeconds = System.currentTimeMillis() / 1000;
				logs.clear();

				synchronized (lock) {
					if (audioHandler == null) {
						audioHandler = new AudioHandler();
						audioHandler.initPcmProcess();
					}

					playbackThread = null;
					// Replacing the reference makes any older thread leave its loop, because the
					// loop runs only while playbackThread is itself.
					playbackThread = new PlaybackThread();
					playbackThread.start();
				}

			} else {
				synchronized (lock) {
					// Wakes a thread blocked in lock.wait so it sees playing false and exits; the
					// null reference then lets it free the native PCM state.
					lock.notify();
					playbackThread = null;
				}

				// Sequence and both time bounds are cast to int for the report.
				CJFStatApi.reportLiveLag(IkkApp.initCache().getSessionId(),
						(int) sequence, (int) (startSeconds),
						(int) (System.currentTimeMillis() / 1000),
						logs.toString());
			}
		}
	}

	class PlaybackThread extends Thread {

		@Override
		public void run() {
			// pcm receives each pass's output; deviceBuffer receives convertPcm's output for the
			// track.
			byte[] pcm = new byte[10240];
			byte[] deviceBuffer = new byte[1024 * 2];
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);

			audioTrack.play();

			// A thread that a restart has replaced ends even though playing is true again.
			while (playing && playbackThread == this) {

				int read = 0;

				long s = System.currentTimeMillis();

				// With two or more streams each one gives a 1024-byte pull that is mixed;
				// otherwise the pull goes straight into pcm.
				if (buffers.size() >= 2) {

					int maxLength = 0;

					List<byte[]> mix = new ArrayList<byte[]>();

					synchronized (lock) {
						for (long streamId : buffers.keySet()) {
							AudioStream buffer = buffers.get(streamId);
							// A new array per stream, because each array added to mix has to stay
							// distinct.
							byte[] buf = new byte[1024 * 1];

							int len = buffer.jitterBuffer.pullAudio(buf, 0, buf.length);

							byte[] tmp = null;
							if (len > 0) {
								// Short pulls are trimmed so the array length counts only the
								// bytes actually read.
								if (len < buf.length) {
									tmp = new byte[len];
									System.arraycopy(buf, 0, tmp, 0, len);
									mix.add(tmp);
								} else {
									mix.add(buf);
								}
							}
						}
					}

					// Stream 1 is copied in as the base and the others are mixed onto it, which is
					// why index 1 is skipped below. Example: pulls of 1024, 600 and 1024 bytes
					// start mixed as the 600 bytes plus zeros, then streams 0 and 2 are mixed in.
					byte[] mixed = new byte[1024 * 1];
					if (mix.size() >= 2) {
						System.arraycopy(mix.get(1), 0, mixed, 0,
								mix.get(1).length);
					}
					// No pull exceeds 1024 bytes, so read ends as 1024 on this path, even when
					// every pull was empty and mixed is all zeros.
					maxLength = mixed.length;
					for (int i = 0; i < mix.size(); i++) {
						if (i == 1) {
							continue;
						}

						byte[] tmp = mix.get(i);
						if (tmp.length > maxLength) {
							maxLength = tmp.length;
						}

						if (audioHandler != null && tmp != null) {
							audioHandler
									.pcmMix(mixed, tmp, 0, tmp.length);
						}
					}

					System.arraycopy(mixed, 0, pcm, 0, mixed.length);
					read = maxLength;

				} else {

					synchronized (lock) {

						for (long streamId : buffers.keySet()) {
							AudioStream as = buffers.get(streamId);

							// Each stream's pull overwrites pcm and read; with no streams read
							// stays 0 and the thread waits below.
							read = as.jitterBuffer.pullAudio(pcm, 0, 1024);

							// Only empty pulls that come more than 20 ms after the pass began are
							// logged.
							if (read == 0 && System.currentTimeMillis() - s > 20) {
								JSONObject obj = null;
								try {
									obj = new JSONObject();
									obj.put("len",
											System.currentTimeMillis() - s);
								} catch (Exception ex) {
									continue;
								}
								try {
									obj.put("time", s / 1000);
									logs.add(obj);
								} catch (Exception ex) {
								}
							}

						}

					}
				}

				if (read > 0) {
					// A versionCode above 1 writes the converted output; otherwise the raw pull
					// goes to the track.
					if (AppConfig.versionCode > 1) {
						// 缓存一份音频帧供takeFrame取用
						byte[] audioFrame = new byte[1024];
						for (int i = 0; i < 1024; i++) {
							audioFrame[i] = pcm[i];
						}
						// Frames are queued only while the recorder runs and takeFrame has asked;
						// otherwise the request flag drops and the queue is emptied.
						if (AudioRecorder.getInstance().isRunning()
								&& requested) {
							synchronized (lock) {
								// Clearing at 50 frames bounds memory when takeFrame falls behind.
								if (pendingFrames.size() >= 50) {
									pendingFrames.clear();
								}

								pendingFrames.add(audioFrame);
							}
						} else {
							requested = false;

							if (pendingFrames.size() > 0) {
								pendingFrames.clear();
							}
						}

						if(audioHandler != null)
		            		audioTrack.write(deviceBuffer, 0, audioHandler.convertPcm(pcm, deviceBuffer, read, deviceBuffer.length, 22050, 44100, 1));
					} else {
						audioTrack.write(pcm, 0, read);
					}

				} else {
					// 暂无数据可读，线程等待
					synchronized (lock) {
						try {
							// setPlaying may have notified since the pull: wait only while still playing, unreplaced
							if (playing && playbackThread == this)
								lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The thread frees the native PCM state on exit unless a restart has started the next
			// thread, which goes on with it; otherwise setPlaying(true) rebuilds it.
			synchronized (lock) {
				// If setPlaying(true) has already registered a new thread, the native state is
				// left for that thread.
				if(audioHandler != null && playbackThread == null){
	        		audioHandler.freePcmProcess();
	        		audioHandler = null;
	        	}
			}
			audioTrack.stop();
			audioTrack.release();
		}
	}

	byte scratch[] = new byte[8192 * 1];

	boolean requested = false;

	// 取出缓存的音频帧用于mix，返回null表示暂无数据可用
	public byte[] takeFrame(int size) {
		synchronized (lock) {

			requested = true;

			if (pendingFrames.size() < 4)
				return null;
			return pendingFrames.remove(0);
		}
	}

	public void removeBuffer(long streamId) {
		synchronized (lock) {
			if (buffers != null)
				buffers.remove(streamId);
		}
	}

	public void setPaused(boolean paused) {
		synchronized (lock) {
			this.paused = paused;

			// Resuming drops queued frames and resets requested, so queuing starts again only
			// after the next takeFrame call.
			if (!this.paused) {
				pendingFrames.clear();
				requested = false;
			}
		}
	}

	public void onAudioPacket(AudioMediaPacket audio) {
		// Set before the lock and the playing check, so dropped packets still update the reported
		// sequence.
		this.sequence = audio.getCourseId();
		synchronized (lock) {
			byte[] data = audio.getData();

			// Packets are dropped while stopped, while paused, or when they carry no data.
			if (!this.playing || this.paused || data == null)
				return;

			AudioStream buffer = null;

			buffer = buffers.get(audio.getSource());

			// The idle scan runs only when an unknown source arrives. Streams silent for over
			// 10000 ms have their pipelines released, and they are removed after the loop ends.
			if (buffer == null) {

				List<Long> removingStreams = new ArrayList<Long>();
				for (long streamId : buffers.keySet()) {
					AudioStream as = buffers.get(streamId);

					if (System.currentTimeMillis() - as.lastActive > 10000) {

						as.jitterBuffer.release();
						as.jitterBuffer = null;
						removingStreams.add(streamId);
					}
				}

				if (removingStreams.size() > 0) {
					for (long streamId : removingStreams) {
						buffers.remove(streamId);
					}
				}

				buffer = new AudioStream();
				buffer.streamId = audio.getSource();
				buffer.lastActive = System.currentTimeMillis();

				buffer.jitterBuffer.pushAudio(data, audio.getEncoderType(),
						audio.getSampleRateInHz(), data.length,
						audio.getFrameNumber());

				buffers.put(audio.getSource(), buffer);

			} else {

				buffer.lastActive = System.currentTimeMillis();

				buffer.jitterBuffer.pushAudio(data, audio.getEncoderType(),
						audio.getSampleRateInHz(), data.length,
						audio.getFrameNumber());
				// Only this branch wakes the waiting thread, after an existing stream passes 50000
				// buffered bytes; a new stream's first packet wakes nothing.
				if (buffer.jitterBuffer.availableBytes() > 50000) {
					lock.notify();
				}
			}
		}
	}

}
