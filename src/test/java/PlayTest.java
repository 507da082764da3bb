/*
 * Plays stages on a loaded canvas without a loop thread. run steps update and paint as the loop
 * would; stage starts a stage through startNewGame; play holds a direction until a condition
 * holds; shots counts the hero's live bullets ahead of him. The tests cover a stage's loading and
 * start, its end and the round after stage 6, movement, jumping, scoring, dying, the boss, the
 * in-game menu and stage 2's map.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The stages, played on one booted MIDlet, each on a new game canvas loaded by states 0 to 3. */
public class PlayTest {
    /**
     * One off-screen 240 by 320 graphics, made on first use and shared by every run call.
     */
    static Graphics g;

    /** Frames as the loop runs them: update, then paint. */
    static void run(GameCanvas c, int frames) {
        if (g == null) g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < frames; i++) {
            c.update();
            c.paint(g);
        }
    }

    /** A stage loaded as the stage select starts it, up to its first frame of play. */
    static GameCanvas stage(int n) throws Exception {
        GameCanvas c = Emu.loaded();
        c.stageNumber = (byte) n;
        c.startNewGame();
        // For nineteen frames the stage is still loading in mode 12; two more reach the first
        // frame of play.
        run(c, 21);
        return c;
    }

    @Test
    public void loadingAStageAndItsStart() throws Exception {
        GameCanvas c = Emu.loaded();
        c.stageNumber = 1;
        c.startNewGame();
        run(c, 19);
        assertEquals(12, c.mode);
        assertNotNull("the stage image", c.tileSheet);
        assertNotNull("the stage layers", c.sceneryLayers);
        assertNotNull("the stage map", c.mapData);
        assertNotNull("the collision map", c.mapFlags);
        assertNotNull("the events", c.eventTable);
        assertNotNull("the hero", c.heroImages[0]);
        assertEquals(14, c.enemyImages.length);
        for (Image i : c.enemyImages) assertNotNull(i);
        // These two frames take the stage from loading, mode 12, into play, mode 8.
        run(c, 2);
        assertEquals(8, c.mode);
        assertEquals("the stage's song", 1, c.currentMidi);
        assertEquals(2, c.leftSoftKey);

        c.stageNumber = 2;
        c.startNewGame();
        run(c, 21);
        assertEquals("stage 2 starts on its map", 13, c.mode);
        assertNotNull(c.heroImages[2]);

        // The stage's end: the unlock, a bonus once, its song; a key starts the next stage.
        c.stageNumber = 1;
        c.unlockedStage = 0;
        c.currentScore = 500;
        c.changeMode(7);
        run(c, 2);
        assertEquals(1, c.unlockedStage);
        assertEquals(10500, c.currentScore);
        assertEquals(7, c.currentMidi);
        GameTest.press(c, 53);
        assertEquals(12, c.mode);
        assertEquals(2, c.stageNumber);
        assertEquals("the unlock saved", 1, GameTest.record()[5]);
        // After stage 6 the game goes round again one level harder, or ends after the hardest.
        c.stageNumber = 6;
        c.difficultyLevel = 0;
        c.changeMode(7);
        run(c, 1);
        GameTest.press(c, 53);
        assertEquals(1, c.stageNumber);
        assertEquals(1, c.difficultyLevel);
        c.stageNumber = 6;
        c.difficultyLevel = 2;
        c.changeMode(7);
        run(c, 1);
        GameTest.press(c, 53);
        assertEquals(9, c.mode);
        assertTrue(c.gameCompleted);
    }

    /** Holds a key, jumping every 20 frames if jumps, until done; fails after max frames. */
    static void play(GameCanvas c, int key, boolean jumps, BooleanSupplier done, int max) {
        // done is checked before each frame; the direction is pressed again every frame, and 5 is
        // held only through the jump frames, every 20th counted from 0.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("not within " + max + " frames", i < max);
            c.keyPressed(key);
            boolean jump = jumps && i % 20 == 0;
            if (jump) c.keyPressed(53);
            run(c, 1);
            if (jump) c.keyReleased(53);
        }
        c.keyReleased(key);
    }

    /** The hero's shots in flight (slots 6 to 19), each ahead of the hero. */
    static int shots(GameCanvas c) {
        // playerBullets holds 4 shorts a slot: a slot is live when the high byte of word 0 is
        // non-zero, and word 2 is its x, which must lie past playerPosX.
        int n = 0;
        for (int k = 6; k < 20; k++)
            if (c.playerBullets[k * 4] >> 8 != 0 && c.playerBullets[k * 4 + 2] > c.playerPosX) n++;
        return n;
    }

    @Test
    public void playing() throws Exception {
        GameCanvas c = stage(1);
        c.randomSeed = 1;
        // 30 lives leave room for the deaths on the long run below.
        c.livesLeft = 30;
        int x = c.playerPosX;
        // 30 frames at 4 px a frame move the hero 120 px, and the view keeps him 120 px in from
        // its left edge; no fire key is held, yet at least three shots end up ahead.
        c.keyPressed(54);
        run(c, 30);
        c.keyReleased(54);
        assertEquals("4 px a frame", x + 120, c.playerPosX);
        assertEquals("the view follows", c.playerPosX - 120, c.cameraX);
        assertEquals("on the ground", 200, c.playerPosY);
        assertTrue("shots ahead", shots(c) >= 3);
        GameTest.press(c, 53);
        run(c, 3);
        assertEquals("jumping", 8463, c.playerAnimState);
        assertTrue(c.playerPosY < 160);
        run(c, 30);
        assertEquals("landed", 200, c.playerPosY);

        // The first event sends a runner; the shots fell it for 60 points.
        play(c, 54, false, () -> c.eventHead == 1, 100);
        // Once eventHead reaches 1, slot 0 holds an object of kind 2.
        assertEquals(2, c.objectSlots[0] >> 8);
        play(c, 54, false, () -> c.currentScore == 60, 50);

        // The mid-boss hits the hero: a life lost, and back with a while unhurt.
        play(c, 54, true, () -> c.livesLeft < 30, 1500);
        assertTrue(c.playerDead);
        run(c, 60);
        assertFalse(c.playerDead);
        assertTrue(c.playerCountdown > 0);

        // The boss at the end, shot from below, ends the stage.
        play(c, 54, true, () -> c.cameraX == 7040, 1500);
        int score = c.currentScore;
        play(c, 50, true, () -> c.mode != 8, 1000);
        assertEquals(7, c.mode);
        assertTrue(c.currentScore >= score + 8000);
    }

    @Test
    public void inGameMenu() throws Exception {
        GameCanvas c = stage(1);
        // The left soft key opens menu mode 10 and pauses the song, leaving its player PREFETCHED.
        GameTest.press(c, -6);
        assertEquals("the left soft key opens the menu", 10, c.mode);
        assertEquals(1, c.rightSoftKey);
        assertEquals("the song stops", Player.PREFETCHED, c.music.getState());
        int x = c.playerPosX;
        // Ten frames with 6 held leave the hero where he was.
        c.keyPressed(54);
        run(c, 10);
        c.keyReleased(54);
        assertEquals("the game holds still", x, c.playerPosX);
        GameTest.press(c, 50);
        assertEquals(1, c.timer);
        GameTest.press(c, 56);
        assertEquals(0, c.timer);
        GameTest.press(c, -7);
        assertEquals("the right soft key goes back", 8, c.mode);
        assertEquals(Player.STARTED, c.music.getState());
        run(c, 1);

        // hideNotify on its own puts the game in its menu.
        c.hideNotify();
        assertEquals("hidden, the game goes to its menu", 10, c.mode);
        GameTest.press(c, 53);
        assertEquals("the first entry goes back too", 8, c.mode);
        GameTest.press(c, -6);
        GameTest.press(c, 56);
        // The new high score must reach the record: 40000 is 0x9C40, so byte 3 holds 0x9C.
        c.topScore = 40000;
        GameTest.press(c, 53);
        assertEquals("the second entry leaves for the title", 4, c.mode);
        assertEquals("saved", (byte) (40000 >> 8), GameTest.record()[3]);
    }

    @Test
    public void mapAndAfterBattle() throws Exception {
        GameCanvas c = stage(2);
        assertEquals(13, c.mode);
        assertEquals("the cursor starts on cell 5", 5, c.timer);
        // While hidden, 5 on the map does nothing; the right soft key is pressed next, before the
        // cursor moves.
        c.hideNotify();
        GameTest.press(c, 53);
        assertEquals("hidden, the map waits", 13, c.mode);
        GameTest.press(c, -7);
        // Each pair is a key and the cell it leaves the cursor on: right from 3 wraps to 0, up
        // from 3 wraps to 15, and down from 2 goes to 6.
        int[][] moves = {{54, 1}, {54, 2}, {54, 3}, {54, 0}, {52, 3}, {50, 15}, {56, 3}, {52, 2}, {56, 6}, {50, 2}};
        for (int[] m : moves) {
            GameTest.press(c, m[0]);
            assertEquals(m[1], c.timer);
        }
        GameTest.press(c, 53);
        assertEquals(8, c.mode);
        // Cell 2 puts the view at x 576 and y 128, with the hero 120 px in.
        assertEquals("cell 2: column 2, row 0", 96 + 480, c.cameraX);
        assertEquals(128, c.cameraY);
        assertEquals(c.cameraX + 120, c.playerPosX);
        run(c, 2);
        assertEquals(3, c.rightSoftKey);

        // The right soft key opens state 14; after 3 frames leftSoftKey is -1, and the same key
        // returns to play with rightSoftKey 3 again.
        GameTest.press(c, -7);
        assertEquals(14, c.mode);
        run(c, 3);
        assertEquals(-1, c.leftSoftKey);
        GameTest.press(c, -7);
        assertEquals("the right soft key goes back", 8, c.mode);
        assertEquals(3, c.rightSoftKey);
        run(c, 1);
    }
}
