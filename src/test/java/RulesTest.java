/*
 * Checks the canvas's low-level rules directly on the canvas that Emu.game made, which every test
 * but the last shares: key codes to held and released bit masks, the data readers fed from bytes
 * in memory or from a file, scoring and extra lives, box overlaps, the terrain bit map, and state
 * setup that runs once. Fields are set by hand before each call.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game rests on, on the game canvas that the MIDlet's init made. */
public class RulesTest {
    /**
     * Static, so the one canvas made in boot is shared by the tests.
     */
    static GameCanvas c;

    @BeforeClass
    public static void boot() throws Exception {
        c = Emu.game();
    }

    /**
     * Each int is cut to a byte, so 200 and -1 can be written as they read; the new reader
     * replaces dataReader.
     */
    static void feed(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        c.dataReader = new DataInputStream(new ByteArrayInputStream(b));
    }

    @Test
    public void keyMasks() {
        // Bits: up 1, down 2, left 4, right 8, fire 16, 0 32, * 64, # 128, left soft 256, right
        // soft 512. Keys 1, 3, 7 and 9 are diagonals, so 1 gives up + left = 5; an unmapped code
        // such as 97 gives 0. The game-action codes map like 2, 8, 4, 6 and 5.
        int[][] masks = {{50, 1}, {56, 2}, {52, 4}, {54, 8}, {53, 16}, {48, 32}, {42, 64}, {35, 128},
                {-6, 256}, {-7, 512}, {49, 5}, {51, 9}, {55, 6}, {57, 10}, {97, 0},
                {c.getKeyCode(Canvas.UP), 1}, {c.getKeyCode(Canvas.DOWN), 2}, {c.getKeyCode(Canvas.LEFT), 4},
                {c.getKeyCode(Canvas.RIGHT), 8}, {c.getKeyCode(Canvas.FIRE), 16}};
        c.changeMode(4);
        for (int[] m : masks) {
            c.keyPressed(m[0]);
            assertEquals("pressed " + m[0], m[1], c.heldKeys);
            c.keyReleased(m[0]);
            assertEquals(0, c.heldKeys);
            assertEquals("released " + m[0], m[1], c.releasedKeys);
        }
        // Held keys add up; a release clears its own bits and is the one kept in releasedKeys.
        c.keyPressed(54);
        c.keyPressed(50);
        c.keyReleased(50);
        assertEquals(8, c.heldKeys);
        assertEquals(1, c.releasedKeys);
        c.keyPressed(50);
        // 51 maps to 9, up + right, so releasing it clears the held 8 and 1 together.
        c.keyReleased(51);
        assertEquals("a diagonal release clears both directions", 0, c.heldKeys);
        // changeMode clears both masks.
        c.changeMode(4);
        assertEquals(0, c.heldKeys | c.releasedKeys);
    }

    @Test
    public void dataFileReaders() throws Exception {
        // The first byte is a count multiplied by the argument: 2 × 4 = 8 bytes follow.
        feed(2, 1, 2, 3, 4, 5, 6, 7, 8);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, c.readByteArray(4));
        feed(200);
        assertEquals("the count is unsigned", 200, c.readByteArray(1).length);
        // Each row of the matrix has its own count byte: 1 × 3 and 2 × 3 bytes.
        feed(2, 1, 7, 8, 9, 2, 1, 2, 3, 4, 5, 6);
        assertArrayEquals(new byte[][] {{7, 8, 9}, {1, 2, 3, 4, 5, 6}}, c.readByteMatrix(3));
        // Counts and values are big-endian shorts: 0, 2 is a count of two, and -1, -2 is 0xFFFE,
        // which is -2.
        feed(0, 2, 0, 5, -1, -2);
        assertArrayEquals(new short[] {5, -2}, c.readShortArray());

        // A count of 3 with one value left runs out of data, which must surface as a
        // RuntimeException.
        feed(0, 3, 0, 1);
        try {
            c.readShortArray();
            fail("short data");
        } catch (RuntimeException e) {
        }
        // The load methods give null for a name with no resource behind it.
        assertNull(c.loadShortArray("missing"));
        assertNull(c.loadShortMatrix("missing"));
        assertNull(c.loadByteMatrix("missing"));

        // A short file: the rows read before the end stay, the rest are null.
        File dir = new File(Emu.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File f = new File(dir, "test_short.bin");
        FileOutputStream out = new FileOutputStream(f);
        // 3 rows; row 0 has count 1 and value 42; row 1 has count 2 but only one byte left, so it
        // and row 2 stay null.
        out.write(new byte[] {3, 0, 1, 0, 42, 0, 2, 0});
        out.close();
        try {
            short[][] d = c.loadShortMatrix("test_short");
            assertEquals(3, d.length);
            assertArrayEquals(new short[] {42}, d[0]);
            assertNull(d[1]);
            assertNull(d[2]);
        } finally {
            f.delete();
        }
    }

    @Test
    public void scoringAndExtraLives() {
        // 19500 + 1000 crosses 20000 and gives a life; 25500 gives none; adding 25000 then gives
        // only one more.
        c.currentScore = 19500;
        c.topScore = 20000;
        c.livesLeft = 3;
        c.addScore(1000);
        assertEquals(20500, c.currentScore);
        assertEquals("the high score follows", 20500, c.topScore);
        assertEquals("a life at 20,000", 4, c.livesLeft);
        c.addScore(5000);
        assertEquals(4, c.livesLeft);
        c.addScore(25000);
        assertEquals("one life a call, boundaries crossed or not", 5, c.livesLeft);
        // The score clamps at 9999999, and the high score with it.
        c.addScore(20000000);
        assertEquals(9999999, c.currentScore);
        assertEquals(9999999, c.topScore);
        c.currentScore = 29000;
        c.livesLeft = 99;
        c.addScore(2000);
        assertEquals("lives stop at 99", 99, c.livesLeft);
        assertEquals("the high score stays", 9999999, c.topScore);
    }

    @Test
    public void collisions() {
        // Each box is x1, x2, y1, y2: 0 to 10 and 10 to 20 share only an edge and still count.
        assertTrue("touching edges overlap", c.intersects(0, 10, 0, 10, 10, 20, 10, 20));
        assertFalse(c.intersects(0, 10, 0, 10, 11, 20, 0, 10));
        assertFalse("no width, no hit", c.intersects(5, 5, 0, 10, 0, 10, 0, 10));
        assertFalse("no height, no hit", c.intersects(0, 10, 0, 10, 0, 10, 4, 4));

        // The hero's box: sheet from playerAnimState bits 8 to 11, row from playerSpriteFrame; mirrored facing left.
        c.heroBoxes = new byte[][] {{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, -4, -20, 6, 0}};
        // Row 1 offsets the box by -4, -20 to 6, 0 from (100, 200), giving x 96 to 106 and y 180
        // to 200; boxes that touch an edge hit, and one pixel past misses.
        c.playerAnimState = 0x1105;
        c.playerSpriteFrame = 1;
        c.playerPosX = 100;
        c.playerPosY = 200;
        c.playerFacingRight = true;
        assertTrue(c.checkRectCollision(106, 110, 190, 195));
        assertTrue(c.checkRectCollision(90, 96, 170, 180));
        assertFalse(c.checkRectCollision(107, 110, 190, 195));
        assertFalse(c.checkRectCollision(90, 95, 190, 195));
        assertFalse(c.checkRectCollision(100, 104, 201, 210));
        // Facing left mirrors the box about x 100, to x 94 to 104.
        c.playerFacingRight = false;
        assertTrue(c.checkRectCollision(90, 94, 190, 195));
        assertFalse(c.checkRectCollision(105, 110, 190, 195));

        // Against the screen, and against a bullet whose kind is above 7 (a 16 by 16 box).
        c.cameraX = 500;
        c.cameraY = 100;
        assertTrue(c.collides(-1, 0, 730, 750, 310, 330));
        assertFalse(c.collides(-1, 0, 741, 750, 300, 310));
        assertFalse(c.collides(-1, 0, 600, 610, 325, 330));
        // 20 slots of 4 shorts; slot 1 gets kind 8 in the high byte of word 0, x 300 and y 50, so
        // its box runs x 292 to 308 and y 42 to 58.
        c.playerBullets = new short[80];
        c.playerBullets[4] = 0x800;
        c.playerBullets[6] = 300;
        c.playerBullets[7] = 50;
        assertTrue(c.collides(1, 0, 280, 292, 58, 70));
        assertFalse(c.collides(1, 0, 280, 291, 40, 70));
        assertFalse(c.collides(1, 0, 280, 300, 59, 70));
    }

    @Test
    public void terrain() {
        // Segment 1 starts at x 128, two rows of 16 cells, one bit a cell, the leftmost in the top bit.
        c.stageNumber = 1;
        c.phaseNumber = 1;
        c.segmentX = 128;
        c.segmentY = 0;
        c.cellRows = 2;
        c.cellsPerRow = 16;
        c.prevSegmentX = 0;
        c.prevSegmentY = 0;
        c.prevCellsPerRow = 8;
        // mapFlags[1] is this segment, 2 bytes a row; mapFlags[0] is the last one, 1 byte a row.
        // Cells are 8 px: x 137 is cell 1 of row 0, whose bit 0x40 is clear, and x 249 is cell 15,
        // bit 0x01 of byte 1.
        c.mapFlags = new byte[][] {{-1, 0, 0, 0, -1}, {(byte) 0x80, 0x01, (byte) 0x80, 0x40, 0}};
        assertTrue(c.isSolid(129, 1));
        assertFalse(c.isSolid(137, 1));
        assertTrue("a cell edge is solid when either side is", c.isSolid(136, 1));
        assertTrue(c.isSolid(249, 7));
        assertTrue(c.isSolid(201, 9));
        assertFalse(c.isSolid(201, 1));
        // Left of the segment, or below it, the last segment answers.
        assertTrue(c.isSolid(9, 1));
        assertFalse(c.isSolid(9, 9));
        assertTrue(c.isSolid(129, 17));
        assertFalse("off the map is open", c.isSolid(300, 1));
        c.cameraY = -216;
        // findGroundY gives the top of the first solid cell down a column, or cameraY when there
        // is none.
        assertEquals("the top of a solid column", 0, c.findGroundY(129));
        assertEquals(8, c.findGroundY(201));
        assertEquals("no ground gives the view's top", -216, c.findGroundY(140));
        c.phaseNumber = 0;
        assertFalse("no segment before the first", c.isSolid(9, 1));
        c.stageNumber = 4;
        assertFalse("stage 4 has no terrain", c.isSolid(129, 1));
    }

    @Test
    public void stateSetupRunsOnce() throws Exception {
        // A canvas of its own, since the checks set timer and step through several states.
        GameCanvas c = Emu.loaded();
        // For each state the first update after changeMode runs its setup and clears modeChanged;
        // the second must leave timer at 2 or above, so the setup has not run again.
        for (int m : new int[] {2, 3, 4, 5, 6, 9, 11}) {
            c.changeMode(m);
            assertTrue(c.modeChanged);
            c.update();
            assertFalse("state " + m + " set up", c.modeChanged);
            c.timer = 2;
            c.update();
            assertTrue("state " + m + " not set up again", c.timer >= 2);
        }
    }
}
