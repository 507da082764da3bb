/*
 * Drives the game canvas by hand, with no loop thread. Each test takes a freshly loaded canvas
 * from Emu.loaded, puts it in a state with changeMode, then steps frames with update and feeds
 * keys. It reads fields and the saved record to check menus, screens, music and progress. The
 * record helper reads record 1 of the contra3 store: byte 0 is the sound flag, bytes 1 to 4 the
 * high score big-endian, byte 5 the unlocked stage and byte 7 the starting lives.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** Menus and screens on one booted MIDlet, each on a new game canvas loaded by states 0 to 3. */
public class GameTest {
    /** A key held for one frame, then let go. */
    static void press(GameCanvas c, int key) {
        // The update runs with the key still down, so that frame sees it held; the release comes
        // after the frame.
        c.keyPressed(key);
        c.update();
        c.keyReleased(key);
    }

    /** A key pressed and let go between frames, then one frame. */
    static void tap(GameCanvas c, int key) {
        // The frame sees the key only as released, never as held.
        c.keyPressed(key);
        c.keyReleased(key);
        c.update();
    }

    /**
     * The store must already exist, because openRecordStore is called with create set to false.
     */
    static byte[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("contra3", false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void introAndLoading() throws Exception {
        Emu.game();
        try {
            // Deleting the store before init makes the loading below take the first-run path and
            // write the defaults.
            RecordStore.deleteRecordStore("contra3");
        } catch (RecordStoreNotFoundException e) {
        }
        Emu.midlet.init();
        GameCanvas c = Emu.midlet.canvas;
        // The two splashes, 20 ticks each, then the logos, changing at ticks 0, 3, 7 and 12.
        Image[] seen = new Image[3];
        // Samples introImage at ticks 0 and 20, the first frame of each splash; after 40 ticks the
        // canvas is in mode 2, the logos.
        for (int i = 0; i < 40; i++) {
            c.update();
            if (i % 20 == 0) seen[i / 20] = c.introImage;
        }
        assertEquals(2, c.mode);
        assertEquals(240, seen[0].getHeight());
        assertEquals(240, seen[1].getHeight());
        assertNotSame(seen[0], seen[1]);
        Image[] logos = new Image[20];
        for (int i = 0; i < 20; i++) {
            c.update();
            logos[i] = c.introImage;
        }
        // A logo tick is one where introImage differs from the frame before; tick 0 is compared
        // with null, so it always counts.
        for (int i = 0; i < 20; i++)
            assertEquals("logo at tick " + i, i == 0 || i == 3 || i == 7 || i == 12, logos[i] != (i > 0 ? logos[i - 1] : null));
        assertEquals(160, logos[19].getWidth());
        assertEquals(3, c.mode);
        assertTrue(c.modeChanged);

        // Runs loading to its last tick, then checks what it read; two anchors for each hero means
        // that hero's file was read to its end.
        Emu.load(c);
        assertNotNull(c.fontImages[0]);
        assertNotNull(c.fontImages[1]);
        for (Image title : c.effectImages) assertNotNull(title);
        assertEquals(256, c.bufferImage.getWidth());
        assertEquals(224, c.frameImage.getHeight());
        assertNotNull(c.directGraphics);
        int[] players = {24, 17, 16, 8};
        for (int i = 0; i < 4; i++) {
            assertEquals(players[i], c.heroAnims[i].length);
            assertEquals("player " + i + " read to its end", 2, c.heroAnchors[i].length);
        }
        assertEquals(100, c.playerBulletBoxes[0].length);
        assertEquals(112, c.playerBulletBoxes[1].length);
        assertNotNull(c.commonEffectImage);
        assertEquals(25, c.commonEffectAnims.length);
        assertNotNull(c.enemyBulletImage);
        assertEquals(4, c.enemyBulletBoxes.length);
        assertNotNull(c.pickupImage);
        assertEquals(40, c.pickupBoxes.length);
        assertNotNull(c.numbersImage);
        assertNotNull(c.statusBarImage);
        assertEquals(3, c.difficultyParams.length);
        for (byte[] row : c.difficultyParams) assertEquals(34, row.length);
        // With the store deleted, the defaults apply: high score 20000 and 7 lives.
        assertEquals("progress loaded", 20000, c.topScore);
        assertEquals(7, c.startingLives);
        assertEquals(59, c.menuTick);
    }

    @Test
    public void music() throws Exception {
        GameCanvas c = Emu.loaded();
        // Song 1 starts a player; asking for song 5 closes that player before the next one starts.
        c.playMusic(-1, 1);
        Player first = c.music;
        assertEquals(1, c.currentMidi);
        assertEquals(Player.STARTED, first.getState());
        c.playMusic(-1, 5);
        assertEquals("song 5 is kept as 15", 15, c.currentMidi);
        assertEquals("the last song is closed", Player.CLOSED, first.getState());
        Player second = c.music;
        assertEquals(Player.STARTED, second.getState());

        // Sound off: no song starts, and the one before is left as it was.
        c.soundOff = true;
        c.playMusic(-1, 2);
        assertSame(second, c.music);
        assertEquals(15, c.currentMidi);
        // The second player is still started, so the test closes it here.
        second.close();
    }

    @Test
    public void gameOverAndContinue() throws Exception {
        GameCanvas c = Emu.loaded();
        Graphics g = Image.createImage(240, 320).getGraphics();
        // A score of 30000 beats the default high score of 20000, so game over saves it: bytes 1
        // to 4 read 0, 0, 117, 48, and 117 × 256 + 48 = 30000.
        c.stageNumber = 3;
        c.addScore(30000);
        c.livesLeft = 0;
        c.changeMode(9);
        c.update();
        c.paint(g);
        assertArrayEquals("the high score saved", new byte[] {1, 0, 0, 117, 48, 0, 0, 7}, record());
        assertEquals("the game-over song", 8, c.currentMidi);
        // The game-over menu has two entries: up from entry 0 wraps to 1, and down from 1 wraps
        // back to 0.
        tap(c, 50);
        assertEquals(1, c.timer);
        tap(c, 56);
        assertEquals(0, c.timer);
        // Continue restarts the stage the game ended on, with the score cleared, the high score
        // kept and lives back at startingLives.
        press(c, 53);
        assertEquals("continue: the stage again", 12, c.mode);
        assertEquals(3, c.stageNumber);
        assertEquals(0, c.currentScore);
        assertEquals(30000, c.topScore);
        assertEquals(c.startingLives, c.livesLeft);

        c.changeMode(9);
        c.update();
        tap(c, 56);
        press(c, 53);
        assertEquals("the second entry leads to the title", 4, c.mode);

        // After the last stage only the title is left, and no song starts.
        c.gameCompleted = true;
        // currentMidi is zeroed first so the check below shows that no song was asked for.
        c.currentMidi = 0;
        c.changeMode(9);
        c.update();
        c.paint(g);
        tap(c, 56);
        assertEquals(0, c.currentMidi);
        // With the game completed, the left soft key also leads to the title.
        press(c, -6);
        assertEquals(4, c.mode);
    }

    @Test
    public void vendorCheck() throws Exception {
        GameCanvas c = Emu.loaded();
        // The vendor in the JAD that Emu wrote matches the pom's, and there is no Media-Price
        // entry; with these the last loading tick moves on to the title.
        assertEquals(System.getProperty("midlet.vendor"), Emu.midlet.getAppProperty("MIDlet-Vendor"));
        assertNull(Emu.midlet.getAppProperty("Media-Price"));
        // running is still false here; the tick sets it, the same flag ExitTest finds set once the
        // loop is over.
        assertFalse(c.running);
        c.update();
        assertEquals("loading is over", 4, c.mode);
        assertTrue("the check ends the loop", c.running);
    }

    @Test
    public void progressSavedAndLoaded() throws Exception {
        GameCanvas c = Emu.loaded();
        // First run: loading made the record with the defaults.
        assertArrayEquals(new byte[] {1, 0, 0, 78, 32, 0, 0, 7}, record());
        assertEquals(20000, c.topScore);
        assertEquals(7, c.startingLives);
        assertFalse(c.soundOff);

        // Every saved field gets a non-default value, so a reload that fell back to the defaults
        // would fail each check.
        c.topScore = 9999999;
        c.unlockedStage = 3;
        c.difficultyLevel = 2;
        c.startingLives = 10;
        c.soundOff = true;
        c.saveProgress();
        // init makes a new canvas, and its loading reads the record back.
        Emu.midlet.init();
        GameCanvas next = Emu.load(Emu.midlet.canvas);
        assertNotSame(c, next);
        assertEquals(9999999, next.topScore);
        assertEquals(3, next.unlockedStage);
        assertEquals(2, next.difficultyLevel);
        assertEquals(10, next.startingLives);
        assertTrue(next.soundOff);
    }

    @Test
    public void titleMenu() throws Exception {
        GameCanvas c = Emu.loaded();
        // Title entries 0 to 2 and the states they open: 11 the stage select, 6 the options, 5 the
        // three-page screen. Entry 3, reached by the wrap, is the exit that ExitTest covers.
        int[] leadsTo = {11, 6, 5};
        for (int entry = 0; entry < 3; entry++) {
            // changeMode followed by one update sets the menu up with the cursor on entry 0.
            c.changeMode(4);
            c.update();
            press(c, 50);
            assertEquals("up from the first entry wraps to the last", 3, c.timer);
            press(c, 56);
            assertEquals("down from the last wraps to the first", 0, c.timer);
            for (int i = 0; i < entry; i++) press(c, 56);
            // 5 is held during the frame that picks the entry.
            c.keyPressed(53);
            c.update();
            assertEquals(leadsTo[entry], c.mode);
            assertTrue(c.modeChanged);
        }

        // The unlock sequence: 8, 7, 4, each let go in turn.
        c.changeMode(4);
        c.update();
        // Only the third release sets unlockedStage, to 5, and the record's byte 5 is written
        // straight away.
        tap(c, 56);
        tap(c, 55);
        assertEquals(0, c.unlockedStage);
        tap(c, 52);
        assertEquals(5, c.unlockedStage);
        assertEquals("saved at once", 5, record()[5]);
    }

    @Test
    public void options() throws Exception {
        GameCanvas c = Emu.loaded();
        // Rows: 0 sound, 1 difficulty, 2 lives, 3 back to the title. 5 on a row cycles its value:
        // difficulty 0, 1, 2, 0 and lives 7, 10, 5, 7.
        c.changeMode(6);
        c.update();
        tap(c, 50);
        assertEquals(3, c.timer);
        tap(c, 56);
        assertEquals(0, c.timer);

        press(c, 53);
        assertTrue("sound off", c.soundOff);
        tap(c, 56);
        int[] indexes = {1, 2, 0};
        for (int i : indexes) {
            press(c, 53);
            assertEquals(i, c.difficultyLevel);
        }
        tap(c, 56);
        int[] difficulties = {10, 5, 7};
        for (int d : difficulties) {
            press(c, 53);
            assertEquals(d, c.startingLives);
        }
        // A fourth press on the lives row sets lives to 10 again, the value that byte 7 must hold
        // after leaving; sound was turned off, so byte 0 is 0.
        press(c, 53);
        tap(c, 56);
        press(c, 53);
        assertEquals("the last row leaves for the title", 4, c.mode);
        byte[] saved = record();
        assertEquals("sound flag", 0, saved[0]);
        assertEquals(10, saved[7]);
    }

    @Test
    public void stateFiveScreen() throws Exception {
        GameCanvas c = Emu.loaded();
        Graphics g = Image.createImage(240, 320).getGraphics();
        // The screen has three pages, timer 0 to 2, each wrapping into the other end.
        c.changeMode(5);
        c.update();
        for (Image page : c.effectImages) assertNotNull(page);
        assertEquals(1, c.rightSoftKey);
        tap(c, 52);
        assertEquals("left from the first page wraps to the last", 2, c.timer);
        // Paint runs with page 2 showing, so drawing a page other than the first is exercised.
        c.paint(g);
        tap(c, 54);
        assertEquals(0, c.timer);
        tap(c, 54);
        tap(c, 54);
        assertEquals(2, c.timer);
        // 5 leaves for the title from any page, and so does the right soft key.
        press(c, 53);
        assertEquals(4, c.mode);

        c.changeMode(5);
        c.update();
        press(c, -7);
        assertEquals("the right soft key leads back too", 4, c.mode);
    }

    @Test
    public void stageSelect() throws Exception {
        GameCanvas c = Emu.loaded();
        // With stage 1 unlocked, the list has rows 0 and 1 plus an exit row, 2.
        c.unlockedStage = 1;
        c.changeMode(11);
        c.update();
        tap(c, 50);
        assertEquals("up from the first row wraps to the exit row", 2, c.timer);
        press(c, 53);
        assertEquals(4, c.mode);

        c.changeMode(11);
        c.update();
        tap(c, 56);
        tap(c, 56);
        tap(c, 56);
        assertEquals("down from the exit row wraps to the first", 0, c.timer);
        // The fourth tap puts the cursor on row 1; the score of 500 shows that the start clears
        // it.
        tap(c, 56);
        c.currentScore = 500;
        press(c, 53);
        assertEquals(12, c.mode);
        assertEquals("row 1 starts stage 2", 2, c.stageNumber);
        assertEquals(0, c.currentScore);
        assertEquals("lives from the difficulty", c.startingLives, c.livesLeft);
        // Bombs come from the difficulty: level 0 gives 3, level 2 gives 1.
        assertEquals(3 - c.difficultyLevel, c.bombs);
    }
}
