// Stand-in microphone for machines without one: a mixer whose capture line yields a 440 Hz sine tone in real time.
package stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class ToneMixerProvider extends MixerProvider {

    private static final Mixer.Info MIXER_INFO =
            new Mixer.Info("Stand-in Microphone", "stubs", "440 Hz sine tone capture", "1.0") { };
    private static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, formats(),
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final Mixer MIXER = new ToneMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER_INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(MIXER_INFO)) {
            throw new IllegalArgumentException("unknown mixer " + info);
        }
        return MIXER;
    }

    private static AudioFormat[] formats() {
        AudioFormat[] all = new AudioFormat[16];
        int i = 0;
        for (AudioFormat.Encoding enc : new AudioFormat.Encoding[] {AudioFormat.Encoding.PCM_SIGNED, AudioFormat.Encoding.PCM_UNSIGNED}) {
            for (int bits = 8; bits <= 16; bits += 8) {
                for (int channels = 1; channels <= 2; channels++) {
                    for (boolean big : new boolean[] {false, true}) {
                        all[i++] = new AudioFormat(enc, AudioSystem.NOT_SPECIFIED, bits, channels,
                                channels * bits / 8, AudioSystem.NOT_SPECIFIED, big);
                    }
                }
            }
        }
        return all;
    }

    /** Line basics shared by the mixer and its capture line: open state, listeners, no controls. */
    private abstract static class BaseLine implements Line {

        final List<LineListener> listeners = new CopyOnWriteArrayList<>();
        volatile boolean open;

        void fire(LineEvent.Type type, long position) {
            LineEvent event = new LineEvent(this, type, position);
            listeners.forEach(l -> l.update(event));
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        @Override
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        @Override
        public void addLineListener(LineListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeLineListener(LineListener listener) {
            listeners.remove(listener);
        }
    }

    private static final class ToneMixer extends BaseLine implements Mixer {

        @Override
        public Mixer.Info getMixerInfo() {
            return MIXER_INFO;
        }

        @Override
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[] {LINE_INFO};
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return info.matches(LINE_INFO) ? getTargetLineInfo() : new Line.Info[0];
        }

        @Override
        public boolean isLineSupported(Line.Info info) {
            return info.matches(LINE_INFO);
        }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("unsupported line " + info);
            }
            AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
            for (AudioFormat f : info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0]) {
                if (f.getSampleRate() > 0) {
                    format = f;
                    break;
                }
            }
            return new ToneLine(format);
        }

        @Override
        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        @Override
        public Line[] getSourceLines() {
            return new Line[0];
        }

        @Override
        public Line[] getTargetLines() {
            // This always returns an empty array. The Mixer interface documents this method as
            // giving the target lines currently open on the mixer, but lines handed out by getLine
            // are never tracked here.
            return new Line[0];
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization not supported");
        }

        @Override
        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("synchronization not supported");
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        /**
         * The Line contract dispatches an OPEN event when a line opens and a CLOSE event when it
         * closes. This mixer's open and close only flip the flag and notify no listeners.
         */
        @Override
        public void open() {
            open = true;
        }

        @Override
        public void close() {
            open = false;
        }
    }

    private static final class ToneLine extends BaseLine implements TargetDataLine {

        private AudioFormat format;
        private int bufferSize;
        private boolean running;
        private long position;
        private long startPosition;
        private long startNanos;
        private long stopPosition;

        ToneLine(AudioFormat format) {
            this.format = format;
        }

        /** Frames the clock has captured so far (frozen while stopped); call while holding the lock. */
        private long produced() {
            return running ? startPosition + (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9) : stopPosition;
        }

        @Override
        public synchronized void open(AudioFormat format, int bufferSize) {
            if (open) {
                return;
            }
            if (format.getSampleRate() <= 0 || !LINE_INFO.isFormatSupported(format)) {
                throw new IllegalArgumentException("unsupported format " + format);
            }
            this.format = format;
            int frame = format.getFrameSize();
            this.bufferSize = bufferSize > 0 ? Math.max(frame, bufferSize / frame * frame)
                    : (int) (format.getFrameRate() / 2) * frame;
            position = 0;
            stopPosition = 0;
            open = true;
            fire(LineEvent.Type.OPEN, 0);
        }

        @Override
        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        @Override
        public void open() {
            open(format);
        }

        @Override
        public void close() {
            stop();
            synchronized (this) {
                if (!open) {
                    return;
                }
                position = stopPosition;
                open = false;
            }
            fire(LineEvent.Type.CLOSE, position);
        }

        @Override
        public void start() {
            synchronized (this) {
                if (!open || running) {
                    return;
                }
                startPosition = stopPosition;
                startNanos = System.nanoTime();
                running = true;
            }
            fire(LineEvent.Type.START, position);
        }

        @Override
        public void stop() {
            synchronized (this) {
                if (!running) {
                    return;
                }
                stopPosition = produced();
                running = false;
                notifyAll();
            }
            fire(LineEvent.Type.STOP, position);
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            if (len % frameSize != 0) {
                throw new IllegalArgumentException("length " + len + " is not a whole number of frames");
            }
            int frames = len / frameSize;
            int done = 0;
            while (done < frames) {
                // A real capture line discards data once its buffer overflows. Here nothing is
                // discarded: read delivers every frame produced since position, even beyond
                // bufferSize, while available caps its count at the buffer size.
                long ready = Math.min(produced() - position, frames - done);
                if (ready <= 0) {
                    if (!running) {
                        break;
                    }
                    try {
                        wait(Math.max(1, Math.min(10, (long) ((frames - done) * 1000 / format.getFrameRate()))));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    continue;
                }
                for (int i = 0; i < ready; i++, done++) {
                    tone(position++, b, off + done * frameSize);
                }
            }
            return done * frameSize;
        }

        private void tone(long frame, byte[] b, int at) {
            int bits = format.getSampleSizeInBits();
            int bytes = bits / 8;
            double v = 0.5 * Math.sin(2 * Math.PI * 440 * frame / format.getFrameRate());
            long sample = Math.round(v * ((1L << (bits - 1)) - 1));
            if (format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
                sample += 1L << (bits - 1);
            }
            for (int c = 0; c < format.getChannels(); c++) {
                for (int k = 0; k < bytes; k++) {
                    int shift = 8 * (format.isBigEndian() ? bytes - 1 - k : k);
                    b[at + c * bytes + k] = (byte) (sample >> shift);
                }
            }
        }

        /**
         * This returns at once. DataLine.drain is documented to block until the line's internal
         * buffer has been emptied, but this line holds no queued data to wait for.
         */
        @Override
        public void drain() {
        }

        @Override
        public synchronized void flush() {
            position = produced();
        }

        @Override
        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public boolean isActive() {
            return isRunning();
        }

        @Override
        public AudioFormat getFormat() {
            return format;
        }

        @Override
        public int getBufferSize() {
            return bufferSize;
        }

        @Override
        public synchronized int available() {
            return (int) Math.min(produced() - position, bufferSize / format.getFrameSize()) * format.getFrameSize();
        }

        @Override
        public synchronized int getFramePosition() {
            return (int) position;
        }

        @Override
        public synchronized long getLongFramePosition() {
            return position;
        }

        @Override
        public synchronized long getMicrosecondPosition() {
            return (long) (position * 1e6 / format.getFrameRate());
        }

        @Override
        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        @Override
        public Line.Info getLineInfo() {
            return LINE_INFO;
        }
    }
}
