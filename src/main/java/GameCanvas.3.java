import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameCanvas class
// Implements Runnable
// Extends FullCanvas
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;
    boolean soundEnabled;
    // bit mask of the keys currently held down
    int keyCode;
    int keyState;
    boolean keyHeld;
    public DirectGraphics directGraphics;
    // label index of the left soft key, -1 for none
    int level;
    // label index of the right soft key, -1 for none
    int score;
    // seed of the linear congruential generator
    long lastTime;
    byte mode;
    boolean finished;
    boolean paused;
    boolean running;
    byte menuIndex;
    int frameCounter;
    int tickCounter;
    byte subState;
    byte nextState;
    byte difficulty;
    boolean loaded;
    boolean gameStarted;
    int timer;
    int highScore;
    int bonusScore;
    Image fontImage;
    Image[] images;
    Image[] effectImages;
    Image logoImage;
    Image backgroundImage;
    Image bufferImage;
    Graphics bufferGraphics;
    Image mapImage;
    Graphics mapGraphics;
    int lives;
    byte hashA;
    byte hashB;
    boolean bossDefeated;
    byte enemyCount;
    Image[] tileImages;
    byte[][] spriteFrames;
    byte[][][] animFrames;
    byte[][][] animOffsets;
    byte[][] collisionBoxes;
    byte[][] hitBoxes;
    int playerVelocityX;
    int playerVelocityY;
    byte playerDirection;
    boolean invincible;
    byte invincibleTimer;
    byte shotDelay;
    byte shotCount;
    byte[][] playerFrames;
    byte[][][] playerAnims;
    byte[][] playerBoxes;
    short[] playerOffsets;
    byte bulletCount;
    byte[] bulletTypes;
    Image bulletImage;
    byte[] bulletFrameIds;
    byte[][] bulletFrames;
    byte[][] bulletBoxes;
    Image enemySheet;
    byte[] enemyFrameIds;
    byte[][] enemyFrames;
    byte[][] enemyBoxes;
    short[] enemyOffsets;
    byte[] bossFrameIds;
    byte[][] bossFrames;
    byte[][] bossBoxes;
    byte[] bossAnimation;
    byte[] bossPartStates;
    byte[] itemFrameIds;
    byte[][] itemFrames;
    byte[][] itemBoxes;
    byte[] itemTypes;
    byte[] itemStates;
    short[] itemPositions;
    int itemCount;
    Image explosionImage;
    byte[] explosionFrameIds;
    byte[][] explosionFrames;
    byte[][] explosionBoxes;
    byte[] explosionStates;
    Image effectImage;
    byte[] effectFrameIds;
    byte[][] effectFrames;
    byte[][] effectBoxes;
    byte[] effectStates;
    short[] effectX;
    byte[][] effectData;
    Image hudSheet;
    byte[] hudFrameIds;
    byte[][] hudFrames;
    byte[] hudStates;
    short[] hudX;
    short[] hudY;
    Image textImage;
    byte[] glyphWidths;
    byte[][] glyphFrames;
    short[] glyphOffsets;
    InputStream resourceStream;
    DataInputStream dataReader;
    private contra3 midlet;
    private int runTimer;

    public void keyPressed(int keyCode) {
        // Digits 1, 3, 7 and 9 set two direction bits at once, so keyReleased on a diagonal also
        // clears a direction still held by another key.
        int mask = keyToMask(keyCode);
        this.keyCode |= mask;
    }

    public void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        // Only the most recent release is kept; earlier ones are overwritten.
        keyState = mask;
        this.keyCode &= ~mask;
    }

    private int keyToMask(int keyCode) {
        switch (keyCode) {
        case -6:
            return 0x0100;
        case -7:
            return 0x0200;
        case 48:
            return 0x0020;
        case 49:
            return 0x0005;
        case 50:
            return 0x0001;
        case 51:
            return 0x0009;
        case 52:
            return 0x0004;
        case 53:
            return 0x0010;
        case 54:
            return 0x0008;
        case 55:
            return 0x0006;
        case 56:
            return 0x0002;
        case 57:
            return 0x000A;
        case 42:
            return 0x0040;
        case 35:
            return 0x0080;
        default:
            // Any other key falls back to its MIDP game action: UP, RIGHT, DOWN, LEFT or FIRE.
            switch (getGameAction(keyCode)) {
            case 1:
                return 0x0001;
            case 5:
                return 0x0008;
            case 6:
                return 0x0002;
            case 2:
                return 0x0004;
            case 8:
                return 0x0010;
            default:
                return 0x0000;
            }
        }
    }

    public void requestRedraw() {
        gameStarted = true;
        repaint();
        // Blocks until the pending paint has finished.
        serviceRepaints();
    }

    public void startStage(int mode) {
        // Clears held keys so input from the previous mode does not carry into the new one.
        keyCode = 0;
        keyState = 0;
        finished = true;
        this.mode = (byte) mode;
    }

    public void setSoftKeys(int s1, int s2) {
        level = s1;
        score = s2;
    }

    /**
     * Label 4 comes from cell 7 of the second font; other labels from column index*2 of the first
     * font, two cells wide. Both sit 10 pixels below the 240-pixel play area.
     */
    public void drawSoftKeys(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (level != -1) {
            if (level == 4) {
                drawFontChar(g, 1, viewX + 10, viewY + 240 + 10, 7, 0, 2);
            } else {
                drawFontChar(g, 0, viewX + 10, viewY + 240 + 10, level * 2, 0, 2);
            }
        }
        if (score != -1) {
            if (score == 4) {
                drawFontChar(g, 1, viewX + 240 - 40, viewY + 240 + 10, 7, 0, 2);
            } else {
                drawFontChar(g, 0, viewX + 240 - 40, viewY + 240 + 10, score * 2, 0, 2);
            }
        }
    }

    /**
     * Returns null when the image is missing or cannot be decoded.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
        }
        return null;
    }

    public DataInputStream openDataStream(String name) {
        try {
            resourceStream = openResource(getClass(), "/" + name + ".bin");
            return new DataInputStream(resourceStream);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Both references are dropped only after both closes succeed. Exceptions are swallowed.
     */
    public void closeDataStream() {
        try {
            dataReader.close();
            resourceStream.close();
            dataReader = null;
            resourceStream = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    public short[] loadShortArray(String filename) {
        dataReader = openDataStream(filename);
        try {
            return readShortArray();
        } catch (Exception e) {
            return null;
        } finally {
            closeDataStream();
        }
    }

    public byte[] readByteArray(int ratio) {
        try {
            // The count byte is unsigned and counts records of ratio bytes each. Example: count 10
            // with ratio 4 reads 40 bytes.
            byte[] result = new byte[(dataReader.readByte() & 0xFF) * ratio];
            dataReader.read(result);
            return result;
        } catch (Throwable x) {
            throw GameCanvas.rethrow(x);
        }
    }

    public byte[][] readByteMatrix(int skip) {
        try {
            byte[][] r = new byte[dataReader.readByte() & 0xFF][];
            for (int i = 0; i < r.length; i++) {
                r[i] = new byte[dataReader.readByte() * skip];
                dataReader.read(r[i]);
            }
            return r;
        } catch (Throwable x) {
            throw GameCanvas.rethrow(x);
        }
    }

    public short[] readShortArray() {
        try {
            short[] result = new short[dataReader.readShort()];
            for (int i = 0; i < result.length; i++) {
                result[i] = dataReader.readShort();
            }
            return result;
        } catch (Throwable x) {
            throw GameCanvas.rethrow(x);
        }
    }

    /**
     * Row lengths here are shorts. On a read failure the rows read so far are returned with the
     * rest null; the result is null if the file does not open.
     */
    public byte[][] loadByteMatrix(String filename) {
        byte[][] d = null;
        dataReader = openDataStream(filename);
        try {
            d = new byte[dataReader.readByte() & 0xFF][];
            for (int i = 0; i < d.length; i++) {
                d[i] = new byte[dataReader.readShort()];
                dataReader.read(d[i]);
            }
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
        return d;
    }

    /**
     * Same failure behaviour as loadByteMatrix.
     */
    public short[][] loadShortMatrix(String filename) {
        short[][] d = null;
        dataReader = openDataStream(filename);
        try {
            d = new short[dataReader.readByte() & 0xFF][];
            for (int i = 0; i < d.length; i++) {
                d[i] = readShortArray();
            }
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
        return d;
    }

    /**
     * Reads must follow the file layout in this order: records of 4, 3, 1, 4 and 2 bytes. The
     * per-player arrays must already exist; updateLoading step 7 creates them.
     */
    public void loadPlayer(int no) {
        dataReader = openDataStream("player" + no);
        try {
            spriteFrames[no] = readByteArray(4);
            animFrames[no] = readByteMatrix(3);
            animOffsets[no] = readByteMatrix(1);
            collisionBoxes[no] = readByteArray(4);
            hitBoxes[no] = readByteArray(2);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadBullet(int no) {
        dataReader = openDataStream("bullet" + no);
        try {
            playerFrames[no] = readByteArray(4);
            playerAnims[no] = readByteMatrix(3);
            playerBoxes[no] = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEffects() {
        bulletImage = loadImage("effect");
        enemyOffsets = new short[80];
        dataReader = openDataStream("effect");
        try {
            bulletFrameIds = readByteArray(4);
            bulletFrames = readByteMatrix(3);
            bulletBoxes = readByteMatrix(1);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEffect(int no) {
        enemySheet = loadImage("effect" + no);
        dataReader = openDataStream("effect" + no);
        try {
            enemyFrameIds = readByteArray(4);
            enemyFrames = readByteMatrix(3);
            enemyBoxes = readByteMatrix(1);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadItems() {
        hudSheet = loadImage("item");
        hudX = new short[20];
        dataReader = openDataStream("item");
        try {
            hudFrameIds = readByteArray(4);
            hudFrames = readByteMatrix(3);
            hudStates = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEnemyBullets() {
        effectX = new short[100];
        explosionImage = loadImage("ebullet");
        dataReader = openDataStream("ebullet");
        try {
            explosionFrameIds = readByteArray(4);
            explosionFrames = readByteMatrix(3);
            explosionBoxes = readByteMatrix(1);
            explosionStates = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEnemyBullet(int no) {
        effectImage = loadImage("ebullet" + no);
        dataReader = openDataStream("ebullet" + no);
        try {
            effectFrameIds = readByteArray(4);
            effectFrames = readByteMatrix(3);
            effectBoxes = readByteMatrix(1);
            effectStates = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEnemy(String filename) {
        dataReader = openDataStream(filename);
        try {
            bossFrameIds = readByteArray(4);
            bossFrames = readByteMatrix(3);
            bossBoxes = readByteMatrix(1);
            bossAnimation = readByteArray(4);
            bossPartStates = readByteArray(2);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadBoss(String filename) {
        dataReader = openDataStream(filename);
        try {
            itemFrameIds = readByteArray(4);
            itemFrames = readByteMatrix(3);
            itemBoxes = readByteMatrix(1);
            itemTypes = readByteArray(4);
            itemStates = readByteArray(2);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadProp(int no) {
        textImage = loadImage("prop" + no);
        dataReader = openDataStream("prop" + no);
        try {
            glyphWidths = readByteArray(4);
            glyphFrames = readByteMatrix(3);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
        // glyphOffsets holds groups of 4 shorts: 7 groups for prop 0 and 2 for prop 2. Other props
        // leave glyphOffsets unchanged.
        if (no == 0) {
            glyphOffsets = new short[] { 228 + 38, 328, 222, 0, 512 + 256, -8 - 8, -8 - 8, 0, 768 + 256, -8 - 8, -8 - 8,
                    0, 768 + 256, -8 - 8, -8 - 8, 0, 1024 + 256, -8 - 8, -8 - 8, 0, 1024 + 256, -8 - 8, -8 - 8, 0,
                    1546, 2476, 216, 0 };
        } else if (no == 2) {
            glyphOffsets = new short[] { 2560, -72, 56, 0, 3328, -72, 56, 0 };
        }
    }

    public int nextRandom(int number0To32768, int limit) {
        // Stateless: the same input always gives the same result. Unlike nextRandomLimit the value
        // is not masked to 15 bits, so results spread over a wider range. Input 0 gives 38 before
        // the modulo. limit must not be zero.
        return (int) (number0To32768 * 214013L + 2531011L >> 16) % limit;
    }

    /**
     * Advances the seed, then keeps bits 16..30, giving 0..32767. Example: seed 0 becomes 2531011,
     * which yields 38, and limit 10 returns 8. limit must be positive.
     */
    public int nextRandomLimit(int limit) {
        lastTime = lastTime * 214013L + 2531011L;
        int nextRand = (int) (lastTime >> 16) & 32767;
        return nextRand % limit;
    }

    /**
     * Index runs 0..24, with 24 steps per turn. The table holds the cosine of 0..90 degrees in 7
     * entries, so sine(0) reads entry 6 and sine(6) reads entry 0. Larger or negative indexes go
     * outside the table.
     */
    public int sine(int index) {
        if (index < 6) {
            return hudY[6 - index];
        } else if (index < 12) {
            return hudY[index - 6];
        } else if (index < 18) {
            return -hudY[18 - index];
        } else {
            return -hudY[index - 18];
        }
    }

    /**
     * Same 0..24 index range and table as sine; cosine(24) equals cosine(0).
     */
    public int cosine(int index) {
        if (index < 6) {
            return hudY[index];
        } else if (index < 12) {
            return -hudY[12 - index];
        } else if (index < 18) {
            return -hudY[index - 12];
        } else {
            return hudY[24 - index];
        }
    }

    public int absolute(int a) {
        if (a > 0) {
            return a;
        } else {
            return -a;
        }
    }

    /**
     * Rounds to the nearest multiple of 3, which is 45 degrees, then wraps. Example: 4 gives 3 and
     * 23 gives 0. Integer division truncates toward zero, so the rounding holds only for input of
     * -1 or more.
     */
    public byte wrapAngle(int a) {
        return (byte) (((a + 1) / 3 * 3) % 24);
    }

    /**
     * Returns one of 24 direction steps of 15 degrees each. 0..6 means the end point is up and to
     * the right of the start, with y growing downward. The thresholds are tan of 7.5, 22.5, 37.5,
     * 52.5, 67.5 and 82.5 degrees times 1000, so each sector is centred on a multiple of 15
     * degrees. Example: start (0,0) and end (10,-10) give ratio 1000, sector 3.
     */
    public int directionSector(int startX, int startY, int endX, int endY) {
        // slope scaled by 1000; a vertical line counts as the steepest slope
        int ratio = 10000;
        if (startX != endX) {
            ratio = absolute(startY - endY) * 1000 / absolute(endX - startX);
        }
        int sector;
        if (ratio < 132) {
            sector = 0;
        } else if (ratio < 414) {
            sector = 1;
        } else if (ratio < 767) {
            sector = 2;
        } else if (ratio < 1303) {
            sector = 3;
        } else if (ratio < 2414) {
            sector = 4;
        } else if (ratio < 7596) {
            sector = 5;
        } else {
            sector = 6;
        }
        // Folds the first-quadrant sector into the other three. The % 24 maps a flat line to the
        // right onto 0 rather than 24. Identical points fall through to 18.
        if (endX > startX && startY >= endY) {
            return sector;
        } else if (startX >= endX && startY > endY) {
            return 12 - sector;
        } else if (endX > startX && startY < endY) {
            return (24 - sector) % 24;
        } else {
            return 12 + sector;
        }
    }

    /**
     * Returns 1 when stepping upward from a, wrapping past 23, reaches b within half a turn, and
     * -1 otherwise. Example: a=20, b=2 gives 1 (6 steps); a=2, b=20 gives -1. Exactly opposite
     * directions give 1.
     */
    public int compareDirection(int a, int b) {
        if (b == a) {
            return 0;
        }
        if ((b > a && b - a <= 12) || (b < a && a - b >= 12)) {
            return 1;
        }
        return -1;
    }

    /**
     * Boxes with zero width or height never intersect. Touching edges count as overlapping.
     */
    public boolean intersects(int aX0, int aX1, int aY0, int aY1, int bX0, int bX1, int bY0, int bY1) {
        if (aX0 == aX1 || aY0 == aY1 || bX0 == bX1 || bY0 == bY1) {
            return false;
        }
        return (aX0 <= bX1) && (aX1 >= bX0) && (aY0 <= bY1) && (aY1 >= bY0);
    }

    /**
     * Steps up from 224 pixels below lives in 8-pixel rows. Stops at the first solid cell
     * whose cell above is not solid. Returns lives when none is found.
     */
    public int findGroundY(int x) {
        int y;
        for (y = lives + 224; y > lives && (!isSolid(x, y) || isSolid(x, y - 8)); y -= 8) {
        }
        return y;
    }

    /**
     * Returns 0, 1 or 2 for a tile id. The first and last id of each range count only for some
     * directions, chosen by the sign of cosine(a), unless fully is set.
     */
    public int tileType(int tile, int a, boolean fully) {
        if ((tile >= 576 && tile <= 64 * 10) || (tile >= 992 && tile <= 64 * 16 + 32)
                || (tile >= 1440 && tile <= 64 * 24) || (tile >= 1696 && tile <= 64 * 27 + 32)
                || (tile >= 1792 && tile <= 64 * 28 + 32)) {
            if (tile == 576 || tile == 992 || tile == 1440 || tile == 1696 || tile == 1792) {
                if (fully || cosine(a) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (tile == 640 || tile == 1056 || tile == 1536 || tile == 1760 || tile == 1824) {
                if (cosine(a) > 0 && !fully) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        } else if ((tile >= 64 * 7 + 32 && tile <= 544) || (tile >= 672 && tile <= 64 * 11 + 32)
                || tile >= 1120 && tile <= 64 * 18 + 32) {
            if (tile == 64 * 7 + 32 || tile == 672 || tile == 1120) {
                if (cosine(a) < 0 && !fully) {
                    return 2;
                } else {
                    return 0;
                }
            } else if (tile == 544 || tile == 736 || tile == 1184) {
                if (cosine(a) <= 0 && !fully) {
                    return 0;
                } else {
                    return 2;
                }
            } else {
                return 2;
            }
        }
        return 0;
    }

    /**
     * px is the right edge; digits are drawn right to left, 7 pixels wide on an 8-pixel pitch.
     * Zero still prints one digit. With fill set, nr is the minimum digit count and must be at
     * least 1, or the loop never ends. Example: 42 with nr 7 prints 0000042.
     */
    public void drawNumber(Graphics g, int px, int py, int n9, boolean fill, int nr) {
        do {
            g.setClip(px - 7, py, 7, 7);
            g.drawImage(logoImage, px - 7 - 7 * (n9 % 10), py, Graphics.TOP | Graphics.LEFT);
            px -= 8;
            n9 /= 10;
            if (fill) {
                nr--;
                if (nr == 0) {
                    fill = false;
                }
            }
        } while ((n9 != 0) || fill);
    }

    /**
     * Glyph cells are 15 by 13 pixels. f is the number of cells shown side by side.
     */
    public void drawFontChar(Graphics g, int angle, int px, int py, int fontSpan, int row, int f) {
        g.setClip(px, py, 15 * f, 13);
        g.drawImage(images[angle], px - 15 * fontSpan, py - 13 * row, Graphics.TOP | Graphics.LEFT);
    }

    public void drawItemIcon(Graphics g, int px, int py, int nr) {
        g.setClip(px, py, 16, 16);
        g.drawImage(hudSheet, px - 16 * nr, py - 32, Graphics.TOP | Graphics.LEFT);
    }

    public void drawDirect(Graphics g, Image im, int srcX, int srcY, int w, int h, int transform, int destX,
            int destY, int anchor) {
        // transform and anchor are ignored. Flipping the whole image moves column srcX to
        // im.getWidth()-srcX-w from the left. Example: with a 64-pixel image, srcX 0 and w 16, the
        // image is drawn at destX-48.
        g.setClip(destX, destY, w, h);
        // drawn mirrored horizontally
        directGraphics.drawImage(im, destX - (im.getWidth() - srcX - w), destY - srcY, 0, 8192);
    }

    /**
     * enemyCount -1 draws all four edge markers. The right marker is the left one mirrored through
     * drawDirect.
     */
    public void drawStatusBar(Graphics g) {
        if (bossDefeated && (itemCount >= 0 || itemCount % 2 != 0 && hashB != 1)) {
            if (enemyCount == -1 || enemyCount < 12) {
                // top edge
                g.setClip(viewX + 120 - 7, viewY + 16, 14, 16);
                g.drawImage(enemySheet, viewX + 120 - 7 - 30, viewY + 16 - 128,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (enemyCount == -1 || enemyCount > 12) {
                // bottom edge
                g.setClip(viewX + 120 - 7, viewY + 16 + 224 - 16, 14, 16);
                g.drawImage(enemySheet, viewX + 120 - 7 - 16, viewY + 16 - 128 + 224 - 16,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (enemyCount == -1 || enemyCount > 6 && enemyCount < 18) {
                // left edge
                g.setClip(viewX, viewY + 16 + 112 - 7, 16, 14);
                g.drawImage(enemySheet, viewX, viewY + 16 + 112 - 7 - 128, Graphics.TOP | Graphics.LEFT);
            }
            if (enemyCount == -1 || enemyCount < 6 || enemyCount > 18) {
                // right edge
                g.setClip(viewX + 240 - 16, viewY + 16 + 112 - 7, 16, 14);
                drawDirect(g, enemySheet, 0, 16 * 8, 16, 14, 2, viewX + 240 - 16, viewY + 16 + 112 - 7,
                        0);
            }
        }
        drawNumber(g, viewX + 16, viewY + 0, 1, false, 0);
        drawNumber(g, viewX + 16 + 15, viewY + 8, playerDirection, true, 2);
        g.setClip(viewX + 16, viewY, 7, 7);
        g.drawImage(logoImage, viewX + 16 - 76, viewY, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 16 - 7, viewY + 8, 6, 7);
        g.drawImage(logoImage, viewX + 16 - 7 - 70, viewY + 8, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32, viewY, 4, 7);
        g.drawImage(backgroundImage, viewX + 32 - 41, viewY - 19, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 26, viewY, 6, 7);
        g.drawImage(backgroundImage, viewX + 32 + 26 - 40, viewY - 19 - 10, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 8, viewY, 16, 16);
        g.drawImage(backgroundImage, viewX + 32 + 8 - (invincible ? 0 : 16), viewY, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 32, viewY, 16, 16);
        g.drawImage(backgroundImage, viewX + 32 + 32 - (invincible ? 16 : 0), viewY, Graphics.TOP | Graphics.LEFT);
        if (invincibleTimer != 1) {
            g.setClip(viewX + 32 + 12, viewY + 3, 8, 10);
            g.drawImage(backgroundImage, viewX + 32 + 12 - 8 * (invincibleTimer - 2), viewY + 3 - 16 - (invincible ? 0 : 10),
                    Graphics.TOP | Graphics.LEFT);
        }
        if (shotDelay != 1) {
            g.setClip(viewX + 32 + 36, viewY + 3, 8, 10);
            g.drawImage(backgroundImage, viewX + 32 + 36 - 8 * (shotDelay - 2), viewY + 3 - 16 - (invincible ? 10 : 0),
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(viewX + 32 + 57, viewY, 14, 16);
        g.drawImage(backgroundImage, viewX + 32 + 57 - 32, viewY, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 57 + 16, viewY + 8, 6, 7);
        g.drawImage(logoImage, viewX + 32 + 57 + 16 - 70, viewY + 8, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, viewX + 32 + 57 + 30, viewY + 8, shotCount, false, 0);
        drawNumber(g, viewX + 224 - 4, viewY, frameCounter, true, 7);
    }

    /**
     * The score is capped at 9,999,999, the seven digits the status bar shows. tickCounter keeps
     * the highest score reached.
     */
    public void addScore(int score) {
        int prevlev = this.frameCounter / 10000;
        this.frameCounter += score;
        if (this.frameCounter > 9999999) {
            this.frameCounter = 9999999;
        }
        if (this.frameCounter > tickCounter) {
            tickCounter = this.frameCounter;
        }
        // One extra life per call when a 10,000 boundary is crossed, but not the first one.
        // Example: 19,500 plus 1,000 adds a life; 9,500 plus 1,000 does not. Lives are capped at
        // 99.
        if ((this.frameCounter / 10000 > prevlev) && prevlev > 0) {
            playerDirection++;
            if (playerDirection > 99) {
                playerDirection = 99;
            }
        }
    }

    /**
     * subState 3 starts with 30 lives. shotCount starts at 3 minus menuIndex.
     */
    public void startNewGame() {
        hashB = 0;
        frameCounter = 0;
        if (subState == 3) {
            playerDirection = 30;
        } else {
            playerDirection = difficulty;
        }
        shotCount = (byte) (3 - menuIndex);
        invincibleTimer = 1;
        shotDelay = 1;
        invincible = true;
        bulletCount = invincibleTimer;
        loaded = false;
        startStage(12);
    }

    /**
     * Shows the image for 20 ticks, then moves to the next mode and frees it.
     */
    public void animateSplash(String imageName) {
        if (fontImage == null) {
            fontImage = loadImage(imageName);
        }
        timer++;
        if (timer >= 20) {
            mode++;
            timer = 0;
            fontImage = null;
            System.gc();
        }
    }

    /**
     * Logos change at ticks 0, 3, 7 and 12; after tick 20 mode 3 starts.
     */
    public void updateIntro() {
        switch (timer) {
        case 0:
            fontImage = loadImage("logo_0");
            break;
        case 3:
            fontImage = loadImage("logo_1");
            break;
        case 7:
            fontImage = loadImage("logo_2");
            break;
        case 12:
            fontImage = loadImage("logo_3");
            break;
        default:
            break;
        }
        timer++;
        if (timer >= 20) {
            startStage(3);
            System.gc();
        }
    }

    public void drawSplash(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        try {
            // A failed load leaves a null image. The exception is ignored and the screen stays
            // white.
            g.drawImage(fontImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Exception e) {
        }
    }

    public void initFonts() {
        fontImage = null;
        images = new Image[2];
        images[0] = loadImage("font1");
        timer = 0;
    }

    public void updateLoading() {
        bonusScore++;
        switch (timer) {
        case 0:
            effectImages = new Image[3];
            effectImages[0] = loadImage("t1");
            break;
        case 1:
            effectImages[1] = loadImage("t2");
            break;
        case 2:
            effectImages[2] = loadImage("cr");
            break;
        case 3:
            images[1] = loadImage("font2");
            break;
        case 4:
            loadProgress();
            break;
        case 5:
            bufferImage = Image.createImage(256, 240);
            bufferGraphics = bufferImage.getGraphics();
            break;
        case 6:
            mapImage = Image.createImage(240, 224);
            mapGraphics = mapImage.getGraphics();
            // DirectGraphics wraps mapGraphics, so drawDirect always draws onto the game image. A
            // clip set on another Graphics has no effect there.
            directGraphics = DirectUtils.getDirectGraphics(mapGraphics);
            break;
        case 7:
            tileImages = new Image[4];
            spriteFrames = new byte[4][];
            animFrames = new byte[4][][];
            animOffsets = new byte[4][][];
            collisionBoxes = new byte[4][];
            hitBoxes = new byte[4][];
        // Step 7 falls through on purpose, so the arrays exist before player 0 loads in the same
        // tick. Step 12 works the same way for bullet 0.
        case 8:
            loadPlayer(0);
            break;
        case 9:
            loadPlayer(1);
            break;
        case 10:
            loadPlayer(2);
            break;
        case 11:
            loadPlayer(3);
            break;
        case 12:
            playerFrames = new byte[2][];
            playerAnims = new byte[2][][];
            playerBoxes = new byte[2][];
            playerOffsets = new short[80];
            bulletTypes = new byte[20];
        case 13:
            loadBullet(0);
            break;
        case 14:
            loadBullet(1);
            break;
        case 15:
            loadEffects();
            break;
        case 16:
            itemPositions = new short[100];
            loadEnemyBullets();
            break;
        case 17:
            loadItems();
            break;
        case 18:
            logoImage = loadImage("numbers");
            break;
        case 19:
            backgroundImage = loadImage("state");
            break;
        case 20:
            dataReader = openDataStream("difficulty");
            try {
                effectData = readByteMatrix(1);
            } catch (Exception e) {
            } finally {
                closeDataStream();
            }
            break;
        default:
            break;
        }

        // Steps 21..59 do nothing; they only keep the loading screen up until tick 60.
        timer++;
        if (timer >= 60) {
            mode = 4;
            setSoftKeys(0, -1);
            timer = 0;
            keyCode = 0;
            subState = 0;
            nextState = 0;
            if (!midlet.getAppProperty("MIDlet-Vendor").equals("EXAMPLEVENDOR")
                    || midlet.getAppProperty("Media-Price") == null) {
                running = true;
            }
        }
    }

    public void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The strip grows by 1 pixel per frame up to 48, rising from a fixed bottom. (bonusScore
        // % 6) / 2 cycles three frames, each shown for 2 ticks.
        if (bonusScore > 1) {
            for (int i = 0; i < 4; i++) {
                g.setClip(viewX + 56 + i * 32,
                        viewY + 55 + 48 - (bonusScore < 48 ? bonusScore - 1 : 48), 32,
                        bonusScore < 48 ? bonusScore - 1 : 48);
                g.drawImage(effectImages[1],
                        viewX + 56 + i * 32 - (bonusScore % 6) / 2 * 32,
                        viewY + 55 + 48 - (bonusScore < 48 ? bonusScore - 1 : 48), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(effectImages[0], viewX + 56 - 16, viewY + 20, Graphics.TOP | Graphics.LEFT);
        drawFontChar(g, 0, viewX + 97, viewY + 160, 5, 1, 3);
    }

    /**
     * The right soft key shows only while in phase 0 after init.
     */
    public void updateGame2() {
        playMusic(-1, hashA);
        if (bossDefeated && hashB == 0) {
            updateSprites(playerVelocityX, playerVelocityY, true);
            setSoftKeys(2, 3);
        } else {
            setSoftKeys(2, -1);
        }
    }

}
