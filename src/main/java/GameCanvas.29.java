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
    int offsetX;
    int offsetY;
    boolean useDirectGraphics;
    int stateTimer;
    int frameCounter;
    boolean refreshFlag;
    public DirectGraphics directGraphics;
    int menuIndex;
    int screenTimer;
    long creationTime;
    byte menuState;
    boolean menuTransition;
    boolean muted;
    int phase;
    int blinkTime;
    byte currentStage;
    byte subState;
    byte selection;
    boolean finished;
    boolean pause;
    int stepCounter;
    int coinCount;
    byte levelIndex;
    Image logoImage;
    Image[] bgImage;
    Image backdrop;
    Image[] spriteImages;
    Image[] font;
    Image[] menuFrames;
    Image splashImage;
    Image titleImage;
    int highScore;
    boolean paused;
    byte playerState;
    byte playerDirection;
    int[] enemyAnimFrames;
    boolean spritesVisible;
    byte[] enemyConfig;
    byte[] menuCameraStrip;
    boolean[] gotItem;
    boolean[] clutter;
    byte[] effectIndices;
    boolean firstFrame;
    short[] cosTable;
    InputStream resourceStream;
    public Player bossObjects;
    int currentSong;
    private contra3 midlet;
    private static String[] strings;
    private static byte[] data;
    private static long key5 = 702135842;
    private static int key10 = 333655046;
    private static int key14 = -108680981;

    /**
     * Plays MIDI music by resource ID.
     */
    public void playMusic(int repeat, int songId) {
        // When muted, currentSong keeps its old value.
        if (muted) return;

        currentSong = songId;
        // Songs 3, 5 and 9 always play once. currentSong records them as 13, 15 and 19, while the
        // file loaded is still /3.mid, /5.mid or /9.mid.
        if (songId == 3 || songId == 5 || songId == 9) {
            currentSong += 10;
            repeat = 1;
        }
        // Any failure here is ignored and the game goes on without music.
        try {
            if (bossObjects != null) {
                // 400 is Player.STARTED. A started player is stopped and deallocated before it is
                // closed.
                if (bossObjects.getState() == 400) {
                    bossObjects.stop();
                    bossObjects.deallocate();
                    bossObjects.close();
                    bossObjects = null;
                } else {
                    bossObjects.close();
                    bossObjects = null;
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
            bossObjects = Manager.createPlayer(dataStream, "audio/midi");
            bossObjects.realize();
            bossObjects.prefetch();
            // A loop count of 1 plays once; -1 repeats until stopped.
            if (repeat == 1) {
                bossObjects.setLoopCount(1);
            } else {
                bossObjects.setLoopCount(-1);
            }
            bossObjects.start();
        } catch (Exception exception) {
        }
    }

    GameCanvas(contra3 midlet) {
        this.midlet = midlet;
        menuIndex = -1;
        screenTimer = -1;
        enemyAnimFrames = new int[6];
        enemyConfig = new byte[]{2, 6, 8, 3, 10, 120, 1};
        menuCameraStrip = new byte[]{
            -16, 16,
            -16, -8,
            16, -8,
            16, -8,
            8, -16,
            -8, 16
        };
        gotItem = new boolean[7];
        clutter = new boolean[20];
        firstFrame = true;
        // cosine of 0..90 degrees in 15 degree steps, scaled by 1000
        cosTable = new short[]{1000, 966, 866, 707, 500, 259, 0};
        screenWidth = getWidth();
        screenHeight = getHeight();
        // This centers a 240x240 play area. offsetX may go negative on narrow screens. offsetY is
        // clamped to 0 and made even, so a 266-high screen gives 13, then 14.
        offsetX = (screenWidth - 240) / 2;
        offsetY = (screenHeight - 240) / 2;
        if (offsetY < 0) {
            offsetY = 0;
        }
        if (offsetY % 2 == 1) {
            offsetY++;
        }
        creationTime = currentTime();
        loadScreen(0);
    }

    public static boolean isKey10Invalid() {
        // These checks compare a constant with hashString of a decoded string minus timeEnd. They
        // only hold once paint has decoded that string and the startup loop has left timeEnd at
        // 2048.
        return key10 != (hashString(strings[10]) - timeEnd);
    }
    
    public static boolean isKey5Invalid() {
        return key5 != (hashString(strings[5]) - timeEnd);
    }
    
    public static boolean isKey14Invalid() {
        return key14 != (hashString(strings[14]) - timeEnd);
    }

    /**
     * Game loop.
     */
    public void run() {
        if (startupStage < 1) {
            // Startup waits 32 shown frames (2048 / 64). timeEnd advances by the frame budget
            // whatever the real time, and not at all while the canvas is hidden.
            while (timeEnd < timeLimit)
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    updateFrame();
                    repaint();
                    serviceRepaints();
                    int elapsed = (int) (System.currentTimeMillis() - startTime);
                    if (elapsed < frameBudget) {
                        try {
                            Thread.sleep(frameBudget - elapsed);
                        } catch (Exception ex) {
                        }
                        timeEnd += frameBudget;
                    } else
                        timeEnd += frameBudget;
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
        while (!done) {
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
        // The loop ends once done is set, and gameThread is cleared before the MIDlet is
        // destroyed.
        midlet.gameThread = null;
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }

    /**
     * Updates the game state based on current mode.
     */
    public void update() {
        // A set menuTransition marks the first update in a new state. The state's setup runs once
        // and the flag is cleared.
        switch (menuState) {
        case 0:
        case 1:
            if (menuTransition)
                menuTransition = false;
            animateSplash("m" + menuState);
            break;

        case 2:
            if (menuTransition) {
                stepCounter = 0;
                menuTransition = false;
            }
            updateIntro();
            break;

        case 3:
            if (menuTransition) {
                initFonts();
                menuTransition = false;
            }
            updateLoading();
            break;

        case 4:
            if (menuTransition) {
                loadTitle();
                menuTransition = false;
            }
            updateTitle();
            break;

        case 5:
            if (menuTransition) {
                loadPause();
                menuTransition = false;
            }
            updatePause();
            break;

        case 6:
            if (menuTransition) {
                menuTransition = false;
                resetMenu();
            }
            updateOptions();
            break;

        case 7:
            if (menuTransition) {
                beginStage();
                menuTransition = false;
            }
            advanceStage();
            break;

        case 8:
            if (menuTransition) {
                startGame();
                menuTransition = false;
            }
            updateGame();
            break;

        case 9:
            if (menuTransition) {
                enterMenu();
                menuTransition = false;
            }
            updateMenu();
            break;

        case 10:
            if (menuTransition) {
                releaseResources();
                menuTransition = false;
            }
            updateSelection();
            break;

        case 11:
            if (menuTransition) {
                restartStage();
                menuTransition = false;
            }
            updateMenu2();
            break;

        case 12:
            if (menuTransition) {
                enterMenu2();
                menuTransition = false;
            }
            setupState();
            break;

        case 13:
            if (menuTransition) {
                initBattle();
                menuTransition = false;
            }
            updateHeroMove();
            break;

        case 14:
            if (menuTransition) {
                restartBattle();
                menuTransition = false;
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
        if (startupStage < 1) {
            // decode one string per call during startup
            if (stringsDecoded < 20) {
                strings[stringsDecoded] = decodeString(strings[stringsDecoded]);
                ++stringsDecoded;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if (cachedImage != null) {
                g.drawImage(cachedImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }

        g.setColor(0);
        // The pause frame paints only a small box and glyph over the last frame. The flag is then
        // cleared, so this shows for a single paint.
        if (pause) {
            g.fillRect(90 + offsetX, 105 + offsetY, 60, 30);
            drawFontChar(g, 0, 97 + offsetX, 113 + offsetY, 5, 1, 3);
            pause = false;
            return;
        }

        g.fillRect(0, 0, screenWidth, screenHeight);

        // During a state change only the black screen is drawn, until update has run the new
        // state's setup.
        if (menuTransition)
            return;

        switch (menuState) {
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
        // The first hide after startup only moves startupStage from 1 to 2 and skips resumeScreen.
        if (startupStage == 1) {
            startupStage++;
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
        if (menuState == 8) {
            stateTimer = 0;
            stepCounter = 0;
            initEffects(0, 1);
            menuState = 10;
        } else if (menuState == 13) {
            stateTimer = 0;
            stepCounter = 0;
            spritesVisible = false;
            initEffects(-1, 1);
        }
    }

    private void loadAssets() {
        try {
            data = loadEncryptedData();
            int pos = 0;

            // the first bytes hold the lookup values, four bytes each
            for (int i = 0; i < strings.length; i++) {
                // Each value is a big-endian int kept as its decimal text, which paint later
                // decodes.
                strings[i] = "" + (
                        (data[pos] & 0xFF) << 24 |
                        (data[pos + 1] & 0xFF) << 16 |
                        (data[pos + 2] & 0xFF) << 8 |
                        (data[pos + 3] & 0xFF));
                pos += 4;
            }
            // The image starts at byte 80, which matches 20 values of four bytes each. The
            // decrypted bytes are dropped once the image is built.
            cachedImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (cachedImage == null) {
                parent.notifyDestroyed();
            }
        } catch (Exception ex) {
            // Any failure, including a null result from loadEncryptedData, ends the MIDlet.
            data = null;
            parent.notifyDestroyed();
        }
    }
    
    private int stringsDecoded = 0;

    private int frameBudget;

    private static long timeEnd;

    private long timeLimit;

    private static MIDlet parent;
    private Image cachedImage;

    private static int startupStage;

    // Format marker at start of encrypted data
    private byte compressionMode = 2;

    // ========== RC4 state ==========
    private final byte[] decodeBuffer = new byte[256];
    private int bitPos;
    private int bitCount;

    // ========== SHA1 state ==========
    private int hashA, hashB, chunkSize, chunkIndex, chunkCount;
    private long chunkTime;
    private int chunkFlags;
    private byte[] chunkBytes;
    private int[] chunkInts;

    // Initialize RC4/stream cipher key
    private void initRc4Key(byte[] key) {
        for (int i = 0; i < 256; i++) {
            decodeBuffer[i] = (byte)i;
        }
        int swapIndex = 0;
        for (int j = 0; j < decodeBuffer.length; j++) {
            // j % key.length repeats the key across all 256 positions, so the key must not be
            // empty.
            swapIndex = (swapIndex + decodeBuffer[j] + key[j % key.length]) & 255;
            byte tmp = decodeBuffer[j];
            decodeBuffer[j] = decodeBuffer[swapIndex];
            decodeBuffer[swapIndex] = tmp;
        }
        bitPos = 0;
        bitCount = 0;
    }

    // RC4 decryption
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int x = bitPos;
        int y = bitCount;
        for (int k = 0; k < length; k++) {
            // State bytes are signed, so every sum is masked with 255 to give an index in 0..255.
            // x and y are saved in bitPos and bitCount, so consecutive calls continue one
            // keystream.
            x = (x + 1) & 255;
            y = (y + decodeBuffer[x]) & 255;
            byte tmp = decodeBuffer[x];
            decodeBuffer[x] = decodeBuffer[y];
            decodeBuffer[y] = tmp;
            output[outputOffset + k] = (byte)(input[inputOffset + k] ^ decodeBuffer[(decodeBuffer[x] + decodeBuffer[y]) & 255]);
        }
        bitPos = x;
        bitCount = y;
    }

    /**
     * Initialize SHA-1 state.
     */
    private final void initSha1() {
        // The five hash words live in hashA, hashB, chunkSize, chunkIndex and chunkCount.
        // chunkTime counts hashed bits and chunkFlags counts buffered bytes.
        hashA = 1732584193;
        hashB = -271733879;
        chunkSize = -1732584194;
        chunkIndex = 271733878;
        chunkCount = 0;
        chunkTime = 0L;
        chunkFlags = 0;
        chunkCount = -1009589776;
        chunkBytes = new byte[64];
        // sha1Finish releases these buffers, so initSha1 must run before every new hash.
        chunkInts = new int[80];
    }

    private static void writeIntBE(byte[] output, int offset, int value) {
        output[offset] = (byte)(value >>> 24);
        output[offset + 1] = (byte)(value >>> 16);
        output[offset + 2] = (byte)(value >>> 8);
        output[offset + 3] = (byte)value;
    }

    // SHA-1 block processing
    private void sha1Block(byte[] block, int offset) {
        int[] words = chunkInts;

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

        int a = hashA;
        int b = hashB;
        int c = chunkSize;
        int d = chunkIndex;
        int e = chunkCount;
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

        hashA += a;
        hashB += b;
        chunkSize += c;
        chunkIndex += d;
        chunkCount += e;
        // Each block adds 512 bits to the message length.
        chunkTime += 512L;
    }

    private final void sha1Finish(byte[] output, int offset) {
        byte[] buffer = chunkBytes;
        if (buffer != null) {
            int fill = chunkFlags;
            // The bit length includes bytes still buffered. For example, the 7 header bytes plus a
            // 16-byte key stay buffered as 23 bytes, giving 184 bits.
            long totalBits = chunkTime + (fill << 3);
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
            chunkBytes = null;
            chunkInts = null;
        }
        writeIntBE(output, offset, hashA);
        writeIntBE(output, offset + 4, hashB);
        writeIntBE(output, offset + 8, chunkSize);
        writeIntBE(output, offset + 12, chunkIndex);
        writeIntBE(output, offset + 16, chunkCount);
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
        if (chunkFlags > 0) {
            int space = 64 - chunkFlags;
            if (length >= space) {
                System.arraycopy(input, offset, chunkBytes, chunkFlags, space);
                sha1Block(chunkBytes, 0);
                chunkFlags = 0;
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
        System.arraycopy(input, offset, chunkBytes, chunkFlags, length);
        chunkFlags += length;
    }

    // ========== Java ME helpers ==========
    public static Displayable currentDisplayable() {
        if (Display.getDisplay(parent).getCurrent() == null) {
            return null;
        }
        if (startupStage < 1) {
            return null;
        }
        return Display.getDisplay(parent).getCurrent();
    }

    public static long currentTime() {
        // Before stage 1 the clock reads 0, and openResource and currentDisplayable return null.
        return startupStage < 1 ? 0L : System.currentTimeMillis();
    }

    public static InputStream openResource(Class owner, String path) {
        if (startupStage >= 1) {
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
        startupStage++;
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
        if (input[0] != compressionMode) {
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
        ((contra3) parent).init();
        ((contra3) parent).show();
    }

    private void updateFrame() {
    }

    public GameCanvas(MIDlet midlet, int mode) {
        // The startup canvas uses 64 ms frames, and the 2048 limit gives 32 frames.
        frameBudget = 64;
        timeLimit = 2048L;
        timeEnd = 0L;
        parent = midlet;
        loadAssets();
        Display.getDisplay(parent).setCurrent(this);
    }

    /**
     * Starts the game thread.
     */
    public void startThread() {
        new Thread(this).start();
    }

    boolean done;
}
