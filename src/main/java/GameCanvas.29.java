import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas containing the game loop and menu navigation.
 */
class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;
    boolean soundEnabled;
    int keyCode;
    int keyState;
    boolean keyHeld;
    public DirectGraphics directGraphics;
    int level;
    int score;
    long lastTime;
    byte mode;
    boolean finished;
    boolean paused;
    int frameCounter;
    int tickCounter;
    byte subState;
    byte nextState;
    byte difficulty;
    boolean loaded;
    boolean gameStarted;
    int timer;
    int highScore;
    byte continues;
    Image fontImage;
    Image[] images;
    Image hudImage;
    Image[] playerImages;
    Image[] enemyImages;
    Image[] effectImages;
    Image logoImage;
    Image backgroundImage;
    int stage;
    boolean bossAwake;
    byte hashA;
    byte hashB;
    int[] palette;
    boolean bossDefeated;
    byte[] bulletDirection;
    byte[] bulletLife;
    boolean[] bulletActive;
    boolean[] bulletHit;
    byte[] bulletTypes;
    boolean bulletsLoaded;
    short[] hudY;
    InputStream resourceStream;
    public Player music;
    int currentMidi;
    private contra3 midlet;
    private static String[] encryptedStrings;
    private static byte[] data;
    private static long seed5 = 702135842;
    private static int seed10 = 333655046;
    private static int seed14 = -108680981;

    /**
     * Plays MIDI music by resource ID.
     */
    public void playMusic(int repeat, int songId) {
        // When paused is set, currentMidi keeps its old value.
        if (paused) return;

        currentMidi = songId;
        // Songs 3, 5 and 9 always play once. currentMidi records them as 13, 15 and 19, while the
        // file loaded is still /3.mid, /5.mid or /9.mid.
        if (songId == 3 || songId == 5 || songId == 9) {
            currentMidi += 10;
            repeat = 1;
        }
        // Any failure here is ignored and the game goes on without music.
        try {
            if (music != null) {
                // 400 is Player.STARTED. A started player is stopped and deallocated before it is
                // closed.
                if (music.getState() == 400) {
                    music.stop();
                    music.deallocate();
                    music.close();
                    music = null;
                } else {
                    music.close();
                    music = null;
                }
            }
            // The old player is dropped before gc, so its memory can be reclaimed before the new
            // MIDI loads.
            System.gc();
            String musicPath = (new StringBuffer()).append("/").append(songId).append(".mid").toString();
            InputStream audioStream = null;
            DataInputStream dataStream = null;
            audioStream = openResource(getClass(), musicPath);
            dataStream = new DataInputStream(audioStream);
            music = Manager.createPlayer(dataStream, "audio/midi");
            music.realize();
            music.prefetch();
            // A loop count of 1 plays once; -1 repeats until stopped.
            if (repeat == 1) {
                music.setLoopCount(1);
            } else {
                music.setLoopCount(-1);
            }
            music.start();
        } catch (Exception exception) {
        }
    }

    GameCanvas(contra3 midlet) {
        this.midlet = midlet;
        level = -1;
        score = -1;
        palette = new int[6];
        bulletDirection = new byte[]{2, 6, 8, 3, 10, 120, 1};
        bulletLife = new byte[]{
            -16, 16,
            -16, -8,
            16, -8,
            16, -8,
            8, -16,
            -8, 16
        };
        bulletActive = new boolean[7];
        bulletHit = new boolean[20];
        bulletsLoaded = true;
        // cosine of 0..90 degrees in 15 degree steps, scaled by 1000
        hudY = new short[]{1000, 966, 866, 707, 500, 259, 0};
        screenWidth = getWidth();
        screenHeight = getHeight();
        // This centers a 240x240 play area. viewX may go negative on narrow screens. viewY is
        // clamped to 0 and made even, so a 266-high screen gives 13, then 14.
        viewX = (screenWidth - 240) / 2;
        viewY = (screenHeight - 240) / 2;
        if (viewY < 0) {
            viewY = 0;
        }
        if (viewY % 2 == 1) {
            viewY++;
        }
        lastTime = currentTime();
        startStage(0);
    }

    public static boolean isKey10Invalid() {
        // These checks compare a constant with hashString of a decoded string minus startStamp.
        // They only hold once paint has decoded that string and the startup loop has left
        // startStamp at 2048.
        return seed10 != (hashString(encryptedStrings[10]) - startStamp);
    }
    
    public static boolean isKey5Invalid() {
        return seed5 != (hashString(encryptedStrings[5]) - startStamp);
    }
    
    public static boolean isKey14Invalid() {
        return seed14 != (hashString(encryptedStrings[14]) - startStamp);
    }

    /**
     * Game loop.
     */
    public void run() {
        if (instanceCount < 1) {
            // Startup waits 32 shown frames (2048 / 64). startStamp advances by the frame budget
            // whatever the real time, and not at all while the canvas is hidden.
            while (startStamp < startTime)
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    updateFrame();
                    repaint();
                    serviceRepaints();
                    int elapsed = (int) (System.currentTimeMillis() - startTime);
                    if (elapsed < runTimer) {
                        try {
                            Thread.sleep(runTimer - elapsed);
                        } catch (Exception ex) {
                        }
                        startStamp += runTimer;
                    } else
                        startStamp += runTimer;
                }
            // Stage 1 unlocks currentTime, openResource and currentDisplayable. Only after that
            // are the MIDlet's init and show called.
            markStarted();
            try {
                finishStartup();
            } catch (Exception ex) {
            }
            return;
        }
        while (!running) {
            long startTime = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long endTime = System.currentTimeMillis();
            // Game frames are paced to 70 ms. A frame that runs over only yields.
            if (endTime - startTime < 70L) {
                try {
                    Thread.sleep(70L + startTime - endTime);
                } catch (Exception ex) {
                }
            } else
                Thread.yield();
        }
        // The loop ends once running is set, and gameThread is cleared before the MIDlet is
        // destroyed.
        midlet.gameThread = null;
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }

    /**
     * Updates the game state based on current mode.
     */
    public void update() {
        // A set finished marks the first update in a new state. The state's setup runs once
        // and the flag is cleared.
        switch (mode) {
        case 0:
        case 1:
            if (finished)
                finished = false;
            animateSplash("m" + mode);
            break;

        case 2:
            if (finished) {
                timer = 0;
                finished = false;
            }
            updateIntro();
            break;

        case 3:
            if (finished) {
                initFonts();
                finished = false;
            }
            updateLoading();
            break;

        case 4:
            if (finished) {
                loadTitle();
                finished = false;
            }
            updateTitle();
            break;

        case 5:
            if (finished) {
                loadPause();
                finished = false;
            }
            updatePause();
            break;

        case 6:
            if (finished) {
                finished = false;
                resetMenu();
            }
            updateOptions();
            break;

        case 7:
            if (finished) {
                beginStage();
                finished = false;
            }
            advanceStage();
            break;

        case 8:
            if (finished) {
                updateGame2();
                finished = false;
            }
            updateGame();
            break;

        case 9:
            if (finished) {
                enterMenu();
                finished = false;
            }
            updateMenu();
            break;

        case 10:
            if (finished) {
                releaseResources();
                finished = false;
            }
            updateSelection();
            break;

        case 11:
            if (finished) {
                restartStage();
                finished = false;
            }
            updateMenu2();
            break;

        case 12:
            if (finished) {
                enterMenu2();
                finished = false;
            }
            setupState();
            break;

        case 13:
            if (finished) {
                initBattle();
                finished = false;
            }
            updateHeroMove();
            break;

        case 14:
            if (finished) {
                restartBattle();
                finished = false;
            }
            updateAfterBattle();
            break;

        default:
            break;
        }
    }

    /**
     * Paints the current frame to the screen.
     */
    public void paint(final Graphics g) {
        if (instanceCount < 1) {
            // decode one string per call during startup
            if (decodeCount < 20) {
                encryptedStrings[decodeCount] = decodeString(encryptedStrings[decodeCount]);
                ++decodeCount;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if (splashImage != null) {
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }

        g.setColor(0);
        // The pause frame paints only a small box and glyph over the last frame. The flag is then
        // cleared, so this shows for a single paint.
        if (gameStarted) {
            g.fillRect(90 + viewX, 105 + viewY, 60, 30);
            drawFontChar(g, 0, 97 + viewX, 113 + viewY, 5, 1, 3);
            gameStarted = false;
            return;
        }

        g.fillRect(0, 0, screenWidth, screenHeight);

        // During a state change only the black screen is drawn, until update has run the new
        // state's setup.
        if (finished)
            return;

        switch (mode) {
        case 0:
        case 1:
        case 2:
            drawSplash(g);
            break;
        case 3:
            drawLoading(g);
            break;
        case 4:
            drawTitle(g);
            break;
        case 5:
            paintSelector(g);
            break;
        case 6:
            drawOptions(g);
            break;
        case 7:
            drawResults(g);
            break;
        case 8:
            renderFrame(g);
            break;
        case 9:
            paintMenu(g);
            break;
        case 10:
            paintHeroList(g);
            break;
        case 11:
            drawMenu(g);
            break;
        case 12:
            drawLevelSelect(g);
            break;
        case 13:
            paintMap(g);
            break;
        case 14:
            paintHeroMove(g);
            break;
        default:
            break;
        }

        // The clip is reset, since state painters may have narrowed it, so the soft keys can draw
        // anywhere.
        g.setClip(0, 0, screenWidth, screenHeight);
        drawSoftKeys(g);
    }

    /**
     * Called when the canvas is shown.
     */
    public void showNotify() {
        resumeScreen();
    }

    /**
     * Called when the canvas is hidden.
     */
    public void hideNotify() {
        // The first hide after startup only moves instanceCount from 1 to 2 and skips resumeScreen.
        if (instanceCount == 1) {
            instanceCount++;
            return;
        }
        resumeScreen();
    }

    /**
     * Handles a visibility change: leaves the running game states 8 and 13.
     */
    public void resumeScreen() {
        updateMusic();
        // A running game in state 8 is sent to state 10. State 13 stays where it is but hides its
        // sprites.
        if (mode == 8) {
            keyCode = 0;
            timer = 0;
            setSoftKeys(0, 1);
            mode = 10;
        } else if (mode == 13) {
            keyCode = 0;
            timer = 0;
            bossDefeated = false;
            setSoftKeys(-1, 1);
        }
    }

    private void loadAssets() {
        try {
            data = loadEncryptedData();
            int pos = 0;

            // the first bytes hold the lookup values, four bytes each
            for (int i = 0; i < encryptedStrings.length; i++) {
                // Each value is a big-endian int kept as its decimal text, which paint later
                // decodes.
                encryptedStrings[i] = "" + (
                        (data[pos] & 0xFF) << 24 |
                        (data[pos + 1] & 0xFF) << 16 |
                        (data[pos + 2] & 0xFF) << 8 |
                        (data[pos + 3] & 0xFF));
                pos += 4;
            }
            // The image starts at byte 80, which matches 20 values of four bytes each. The
            // decrypted bytes are dropped once the image is built.
            splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (splashImage == null) {
                midletInstance.notifyDestroyed();
            }
        } catch (Exception ex) {
            // Any failure, including a null result from loadEncryptedData, ends the MIDlet.
            data = null;
            midletInstance.notifyDestroyed();
        }
    }
    
    private int decodeCount = 0;

    private int runTimer;

    private static long startStamp;

    private long startTime;

    private static MIDlet midletInstance;
    private Image splashImage;

    private static int instanceCount;

    // Format marker at start of encrypted data
    private byte splashState = 2;

    // ========== RC4 state ==========
    private final byte[] buffer = new byte[256];
    private int bufferPos;
    private int bufferLength;

    // ========== SHA1 state ==========
    private int readOffset, readLength, chunkIndex, chunkCount, chunkSize;
    private long lastCheckTime;
    private int checkCount;
    private byte[] resourceData;
    private int[] pixelBuffer;

    // Initialize RC4/stream cipher key
    private void initRc4Key(byte[] key) {
        for (int i = 0; i < 256; i++) {
            buffer[i] = (byte)i;
        }
        int swapIndex = 0;
        for (int j = 0; j < buffer.length; j++) {
            // j % key.length repeats the key across all 256 positions, so the key must not be
            // empty.
            swapIndex = (swapIndex + buffer[j] + key[j % key.length]) & 255;
            byte tmp = buffer[j];
            buffer[j] = buffer[swapIndex];
            buffer[swapIndex] = tmp;
        }
        bufferPos = 0;
        bufferLength = 0;
    }

    // RC4 decryption
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int x = bufferPos;
        int y = bufferLength;
        for (int k = 0; k < length; k++) {
            // State bytes are signed, so every sum is masked with 255 to give an index in 0..255.
            // x and y are saved in bufferPos and bufferLength, so consecutive calls continue one
            // keystream.
            x = (x + 1) & 255;
            y = (y + buffer[x]) & 255;
            byte tmp = buffer[x];
            buffer[x] = buffer[y];
            buffer[y] = tmp;
            output[outputOffset + k] = (byte)(input[inputOffset + k] ^ buffer[(buffer[x] + buffer[y]) & 255]);
        }
        bufferPos = x;
        bufferLength = y;
    }

    /**
     * Initialize SHA-1 state.
     */
    private final void initSha1() {
        // The five hash words live in readOffset, readLength, chunkIndex, chunkCount and chunkSize.
        // lastCheckTime counts hashed bits and checkCount counts buffered bytes.
        readOffset = 1732584193;
        readLength = -271733879;
        chunkIndex = -1732584194;
        chunkCount = 271733878;
        chunkSize = 0;
        lastCheckTime = 0L;
        checkCount = 0;
        chunkSize = -1009589776;
        resourceData = new byte[64];
        // sha1Finish releases these buffers, so initSha1 must run before every new hash.
        pixelBuffer = new int[80];
    }

    private static void writeIntBE(byte[] output, int offset, int value) {
        output[offset] = (byte)(value >>> 24);
        output[offset + 1] = (byte)(value >>> 16);
        output[offset + 2] = (byte)(value >>> 8);
        output[offset + 3] = (byte)value;
    }

    // SHA-1 block processing
    private void sha1Block(byte[] block, int offset) {
        int[] words = pixelBuffer;

        for (int i = 0; i < 16; i++) {
            words[i] = block[offset] << 24
                    | (block[offset + 1] & 255) << 16
                    | (block[offset + 2] & 255) << 8
                    | block[offset + 3] & 255;
            offset += 4;
        }

        for (int i = 16; i < 80; i++) {
            int mixed = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            words[i] = mixed << 1 | mixed >>> 31;
        }

        int a = readOffset;
        int b = readLength;
        int c = chunkIndex;
        int d = chunkCount;
        int e = chunkSize;
        int round;

        // Four groups of 20 steps, each with its own mixing function and constant. Additions wrap
        // in 32-bit int arithmetic.
        for (round = 0; round < 20; round++) {
            int next = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for (; round < 40; round++) {
            int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for (; round < 60; round++) {
            int next = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for (; round < 80; round++) {
            int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        readOffset += a;
        readLength += b;
        chunkIndex += c;
        chunkCount += d;
        chunkSize += e;
        // Each block adds 512 bits to the message length.
        lastCheckTime += 512L;
    }

    private final void sha1Finish(byte[] output, int offset) {
        byte[] buffer = resourceData;
        if (buffer != null) {
            int fill = checkCount;
            // The bit length includes bytes still buffered. For example, the 7 header bytes plus a
            // 16-byte key stay buffered as 23 bytes, giving 184 bits.
            long totalBits = lastCheckTime + (fill << 3);
            buffer[fill++] = -128;
            // Once the 0x80 byte pushes the fill past 56, the 8-byte length no longer fits. The
            // block is zero-filled and processed, and the length goes into an extra block.
            if (fill > 56) {
                while (fill < 64) {
                    buffer[fill++] = 0;
                }
                sha1Block(buffer, 0);
                fill = 0;
            }
            while (fill < 56) {
                buffer[fill++] = 0;
            }
            writeIntBE(buffer, 56, (int)(totalBits >> 32));
            writeIntBE(buffer, 60, (int)totalBits);
            sha1Block(buffer, 0);
            // With the buffers gone, later calls only write out the same final hash.
            resourceData = null;
            pixelBuffer = null;
        }
        writeIntBE(output, offset, readOffset);
        writeIntBE(output, offset + 4, readLength);
        writeIntBE(output, offset + 8, chunkIndex);
        writeIntBE(output, offset + 12, chunkCount);
        writeIntBE(output, offset + 16, chunkSize);
    }

    private final byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    // SHA1 update, processing 512-bit chunks
    private final void sha1Update(byte[] input, int offset, int length) {
        // A partly filled buffer is topped up first. If the input cannot fill it, the input is
        // appended below instead.
        if (checkCount > 0) {
            int space = 64 - checkCount;
            if (length >= space) {
                System.arraycopy(input, offset, resourceData, checkCount, space);
                sha1Block(resourceData, 0);
                checkCount = 0;
                offset += space;
                length -= space;
            }
        }
        while (length >= 64) {
            sha1Block(input, offset);
            offset += 64;
            length -= 64;
        }
        // The remainder, under 64 bytes, waits for more input or for sha1Finish.
        System.arraycopy(input, offset, resourceData, checkCount, length);
        checkCount += length;
    }

    // ========== Java ME helpers ==========
    public static Displayable currentDisplayable() {
        if (Display.getDisplay(midletInstance).getCurrent() == null) {
            return null;
        }
        if (instanceCount < 1) {
            return null;
        }
        return Display.getDisplay(midletInstance).getCurrent();
    }

    public static long currentTime() {
        // Before stage 1 the clock reads 0, and openResource and currentDisplayable return null.
        return instanceCount < 1 ? 0L : System.currentTimeMillis();
    }

    public static InputStream openResource(Class owner, String path) {
        if (instanceCount >= 1) {
            if (owner != null) {
                return owner.getResourceAsStream(path);
            }
            if (!path.startsWith("/")) {
                path = new StringBuffer().append("/").append(path).toString();
            }
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    private void markStarted() {
        instanceCount++;
    }

    private static final int hashString(final String text) {
        byte[] bytes = text.getBytes();
        // Bytes are read last to first as signed values and mixed as hash * 147 XOR byte. Overflow
        // wraps silently.
        int hash = 147;
        try {
            int index = bytes.length;
            while (index > 0) {
                index--;
                hash = hash * 147 ^ bytes[index];
            }
            return hash;
        }
        catch (Exception ex) {
            return hash;
        }
    }

    // ========== Decryption ==========

    private byte[] decryptData(byte[] key, byte[] input) {
        int length = input.length;
        // Byte 0 is the format marker, bytes 1-7 salt the key, and the rest is RC4 data. 36 is the
        // smallest valid input: 8 header bytes, 8 bytes of size and marker, and a 20-byte digest.
        if (length < 36) {
            throw new IllegalArgumentException();
        }
        // First byte is the format marker
        if (input[0] != splashState) {
            throw new IllegalArgumentException();
        }

        // SHA1 hash of header and key gives the RC4 key
        initSha1();
        sha1Update(input, 1, 7);
        sha1Update(key, 0, key.length);
        byte[] bs = sha1Digest();

        // RC4 decrypt the data
        initRc4Key(bs);
        byte[] decrypted = new byte[length - 8];
        rc4Crypt(input, 8, decrypted, 0, length - 8);

        // SHA1 hash the decrypted data
        initSha1();
        sha1Update(input, 0, 8);
        // The digest covers the 8 plain header bytes plus every decrypted byte except the last 20.
        // Decrypted holds length - 8 bytes, so the stored digest starts at length - 28.
        sha1Update(decrypted, 0, length - 28);
        byte[] digest = sha1Digest();

        // Verify the trailing 20-byte SHA1 checksum
        for (int i = 0; i < 20; i++) {
            if (digest[i] != decrypted[length - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }

        // Read payload size and marker from the first 8 bytes
        int size = readIntBE(decrypted, 0);
        int marker = readIntBE(decrypted, 4);
        byte[] result = new byte[size];

        // A marker of -1 means the payload follows as is: length - 36 bytes after the size and
        // marker words. Every other marker is rejected.
        if (marker == -1) {
            System.arraycopy(decrypted, 8, result, 0, length - 36);
            return result;
        }

        throw new IllegalArgumentException();
    }

    private byte[] loadEncryptedData() {
        try {
            byte[] key = new byte[16];
            // The 16-byte key is the first 8 bytes of each decoded text. If either gives fewer
            // than 8 bytes, arraycopy throws and null is returned.
            System.arraycopy(decodeString("dc8ffg2g").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("6c786hf2").getBytes(), 0, key, 8, 8);
            return decryptData(key, data);
        }
        catch (Exception e) {
            return null;
        }
    }

    private static int readIntBE(byte[] input, final int offset) {
        return (input[offset] & 255) << 24 
            | (input[offset + 1] & 255) << 16 
            | (input[offset + 2] & 255) << 8 
            | (input[offset + 3] & 255);
    }

    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        char key = 0;
        for (int i = 0; i < chars.length; i++) {
            // Subtraction binds tighter than XOR, so each char becomes (c - 1) XOR its index. The
            // same char therefore decodes differently at each position.
            chars[i] = (char)(chars[i] - 1 ^ key++);
        }
        return new String(chars);
    }

    // ========== Core game methods ==========

    private static final void DrawEffect(Graphics g, String text, int x, int y) {
        // Four black copies offset one pixel in each direction form an outline under the white
        // text.
        g.setColor(0);
        g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public void finishStartup() throws Exception {
        ((contra3) midletInstance).init();
        ((contra3) midletInstance).show();
    }

    private void updateFrame() {
    }

    public GameCanvas(MIDlet midlet, int mode) {
        // The startup canvas uses 64 ms frames, and the 2048 limit gives 32 frames.
        runTimer = 64;
        startTime = 2048L;
        startStamp = 0L;
        midletInstance = midlet;
        loadAssets();
        Display.getDisplay(midletInstance).setCurrent(this);
    }

    /**
     * Starts the game thread.
     */
    public void startThread() {
        new Thread(this).start();
    }

    boolean running;
}
