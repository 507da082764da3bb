import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen game canvas. This part draws and updates the stage's items, bullets and effects.
 */
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    boolean keyHeld;
    public DirectGraphics directGraphics;
    int level;
    int score;
    long lastTime;
    boolean paused;
    boolean loaded;
    boolean gameStarted;
    int timer;
    int highScore;
    Image hudImage;
    int stage;
    int lives;
    int eventCounter;
    boolean bossAwake;
    boolean bossActive;
    boolean levelComplete;
    boolean gameOver;
    byte hashA;
    byte hashB;
    short[] tileIndices;
    boolean bossDefeated;
    boolean[] enemyVisible;
    boolean active;
    byte[][][] animOffsets;
    int playerX;
    int playerY;
    int playerHealth;
    boolean playerFacingRight;
    int playerVelocityX;
    int playerVelocityY;
    byte playerWeapon;
    boolean playerFiring;
    byte playerState;
    boolean invincible;
    byte invincibleTimer;
    byte shotDelay;
    byte shotCount;
    boolean hasShield;
    boolean onGround;
    boolean climbing;
    byte bulletCount;
    byte[] bulletTypes;
    byte[][] bulletFrames;
    byte[][] bulletBoxes;
    byte[][] enemyFrames;
    byte[][] enemyBoxes;
    Image bossImage;
    byte[][] bossBoxes;
    byte[] bossAnimation;
    byte[][] itemBoxes;
    byte[] itemTypes;
    short[] itemPositions;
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
    Image hudSheet;
    byte[] hudFrameIds;
    byte[][] hudFrames;
    byte[] hudStates;
    short[] hudX;
    Image textImage;
    byte[] glyphWidths;
    byte[][] glyphFrames;
    short[] glyphOffsets;
    public Player music;

    public void drawItems(Graphics graphics) {
        // There are 20 items of 5 shorts each: the type in the high byte of the first short, the
        // direction in the high byte of the second, the animation and frame in the third, then
        // world x and y.
        for (int idx = 0; idx < 20; idx++) {    // iterate over the effectX projectiles/items for drawing
            // In stage 2 with levelComplete set, an item shows only while its enemyVisible entry
            // differs from active, so flipping active swaps which items are visible.
            if (effectX[idx * 5] != 0 && (hashA != 2 || !levelComplete || active != enemyVisible[idx])) {    // skip empty or hidden items
                int flip = 0;    // whether the item pieces are drawn horizontally flipped
                // Masking with 0xff after the shift keeps types 128–255 positive. Without it, a
                // short holding type 200 shifts to -56 and would fall into the regular branch.
                if ((effectX[idx * 5 + 0] >> 8 & 0xff) >= 200) {    // effect-type items (types 200–255)
                    // The sprite is flipped when the cosine of the item's direction is positive.
                    drawSprite(graphics, effectX[idx * 5 + 2] >> 8, effectX[idx * 5 + 3] - stage, effectX[idx * 5 + 4] - lives, effectX[idx * 5 + 2] & 0xff, cosine(effectX[idx * 5 + 1] >> 8) > 0);    // drawn by the shared sprite routine
                } else {
                    Image img;    // pick the source image for this item type
                    byte[] hdr;    // pick the frame header table
                    byte[] frameData;    // and the frame piece list
                    if ((effectX[idx * 5 + 0] >> 8 & 0xff) >= 100) {    // items 100–199 use the second image set
                        img = effectImage;
                        hdr = effectFrameIds;
                        frameData = effectFrames[effectBoxes[effectX[idx * 5 + 2] >> 8][effectX[idx * 5 + 2] & 0xff]];
                    } else                    // regular items use the enemy bullet image set
                    {
                        img = explosionImage;
                        hdr = explosionFrameIds;
                        frameData = explosionFrames[explosionBoxes[effectX[idx * 5 + 2] >> 8][effectX[idx * 5 + 2] & 0xff]];
                    }
                    if ((effectX[idx * 5 + 0] >> 8 & 0xff) == 4 && effectX[idx * 5 + 1] >> 8 == 0 || (effectX[idx * 5 + 0] >> 8 & 0xff) == 107 && (effectX[idx * 5 + 1] >> 8 == 9 || effectX[idx * 5 + 1] >> 8 == 21) || (effectX[idx * 5 + 0] >> 8 & 0xff) == 3 && effectX[idx * 5 + 1] >> 8 == 9) {
                        flip = 1;    // certain item types and directions are drawn mirrored
                    }
                    for (int part = 0; part < frameData.length / 3; part++)                    // draw each piece packed into this item frame
                    {
                        int srcOff = frameData[part * 3] * 4;    // offset into the header table for this piece's source rect
                        int dx = effectX[idx * 5 + 3] - stage * 1 + frameData[part * 3 + 1];
                        int dy = effectX[idx * 5 + 4] - lives * 1 + frameData[part * 3 + 2];    // piece position relative to the camera, with the piece's pixel offset
                        if (flip != 0)                        // mirrored drawing path
                        {
                            graphics.setClip(0, 0, screenWidth, screenHeight);    // reset the clip so the mirrored draw isn't constrained
                            // The piece is mirrored about the item's x. With item x 100, piece
                            // offset 5 and width 10, dx is 105 and the piece is drawn at 85,
                            // covering 85–95 instead of 105–115.
                            drawDirect(graphics, img, hdr[srcOff + 0] & 0xff, hdr[srcOff + 1] & 0xff, hdr[srcOff + 2], hdr[srcOff + 3], 2, dx - (hdr[srcOff + 2] + frameData[part * 3 + 1] * 2), dy, 0);
                        } else                        // normal (unflipped) drawing path: clip to the piece then paint the image at the offset position
                        {
                            graphics.setClip(dx, dy, hdr[srcOff + 2], hdr[srcOff + 3]);
                            // The clip limits drawing to the piece, and the whole sheet is shifted
                            // so the piece's source corner lands at (dx, dy). Source x and y are
                            // read unsigned (0–255), while width and height are read as signed
                            // bytes.
                            graphics.drawImage(img, dx - (hdr[srcOff + 0] & 0xff), dy - (hdr[srcOff + 1] & 0xff), 0);
                        }
                    }
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);    // restore the clip to the full screen after all item drawing
    }

    public byte[] getFrameRect       // this item's bounding box offsets (left, right, top, bottom)
            (int i) {
        byte[] rect = new byte[4];
        if ((effectX[i * 5 + 0] >> 8 & 0xff) >= 200) {    // effect-type items (200+): use animation-table data
            Object unused = null;
            byte[] src;
            if (effectX[i * 5 + 2] >> 8 < 50) {
                src = bulletFrames[bulletBoxes[effectX[i * 5 + 2] >> 8][effectX[i * 5 + 2] & 0xff]];
            } else {
                // Animations from 50 up come in blocks of 4 per stage. In stage 3, animation 59
                // reads row 59 - 58 = 1.
                src = enemyFrames[enemyBoxes[(effectX[i * 5 + 2] >> 8) - (50 + (hashA - 1) * 4)][effectX[i * 5 + 2] & 0xff]];
            }
            // The box is symmetric, so a left of -8 gives a right of 8.
            rect[0] = src[1];    // symmetric box: right and bottom mirror left and top
            rect[2] = src[2];
            rect[1] = (byte) -rect[0];
            rect[3] = (byte) -rect[2];
        } else if ((effectX[i * 5 + 0] >> 8 & 0xff) >= 100) {    // items 100–199: read from the second frame rect table
            byte frame = effectBoxes[effectX[i * 5 + 2] >> 8][effectX[i * 5 + 2] & 0xff];
            // The tables store left, top, right and bottom per frame; this reorders them to left,
            // right, top and bottom.
            rect[0] = effectStates[frame * 4 + 0];
            rect[1] = effectStates[frame * 4 + 2];
            rect[2] = effectStates[frame * 4 + 1];
            rect[3] = effectStates[frame * 4 + 3];
        } else                    // regular items (0–99): read from the enemy bullet frame rect table
        {
            byte frame = explosionBoxes[effectX[i * 5 + 2] >> 8][effectX[i * 5 + 2] & 0xff];
            rect[0] = explosionStates[frame * 4 + 0];
            rect[1] = explosionStates[frame * 4 + 2];
            rect[2] = explosionStates[frame * 4 + 1];
            rect[3] = explosionStates[frame * 4 + 3];
        }
        return rect;
    }

    public void spawnBullet(int type, short x, short y, int dir, int speed) {
        // There are 5 slots of 4 shorts each: type and tick, direction and frame, x, y.
        int slot = 0;    // scan for an empty bullet slot (hudX array holds 4 shorts per entry)
        while (slot < 5) {
            if (hudX[slot * 4] != 0) {
                slot++;    // slot in use, try the next one
                continue;
            }
            // The low byte is the tick counter and starts at 0. A type of 0 would leave the slot
            // reading as empty. When all 5 slots are taken, the request is dropped.
            hudX[slot * 4] = (short) (type << 8);    // bullet type
            // The low byte is the frame read by updateBullets and drawBullets, so it must be
            // 0–255. Frames 0 and 1 move along the direction; frames 2 and up arc.
            hudX[slot * 4 + 1] = (short) ((dir << 8) + speed);    // direction and speed packed into one short
            hudX[slot * 4 + 2] = x;    // spawn x
            hudX[slot * 4 + 3] = y;    // spawn y
            break;
        }
    }

    public void updateBullets() {
        for (int idx = 0; idx < 5; idx++)    // walk every bullet slot to age it, move it, and check pickups
        {
            if (hudX[idx * 4] == 0) {
                continue;    // empty slot
            }
            if ((hudX[idx * 4 + 1] & 0xff) < 2) {    // directional movement for frames 0 and 1
                hudX[idx * 4]++;    // advance the tick counter
                if ((hudX[idx * 4 + 0] & 0xff) % 4 == 0)                {                    // every 4th tick, advance the bullet's sprite frame
                    hudX[idx * 4 + 1] = (short) ((hudX[idx * 4 + 1] >> 8 << 8) + ((hudX[idx * 4 + 1] & 0xff) == 0 ? 1 : 0));                    // toggle the frame between 0 and 1 while keeping the direction byte
                    if ((hudX[idx * 4 + 0] & 0xff) == 24) {
                        hudX[idx * 4] &= 0xff00;    // restart the tick counter
                    }
                }
                hudX[idx * 4 + 2] += cosine(hudX[idx * 4 + 1] >> 8) * 12 / 1000;
                // The two sine samples are one tick apart ((t + 23) % 24 is t - 1 wrapped), so the
                // steps telescope. Apart from integer rounding in each step, y follows the sine
                // table scaled by 12/1000 over each 24-tick cycle.
                hudX[idx * 4 + 3] -= (sine(((hudX[idx * 4 + 0] & 0xff) + 23) % 24) - sine(hudX[idx * 4 + 0] & 0xff)) * 12 / 1000;
            } else {                // arcing bullets
                hudX[idx * 4]++;
                if ((hudX[idx * 4 + 1] & 0xff) < 4 && (hudX[idx * 4 + 0] & 0xff) % 4 == 0) {
                    hudX[idx * 4 + 1] = (short) ((hudX[idx * 4 + 1] >> 8 << 8) + ((hudX[idx * 4 + 1] & 0xff) == 2 ? 3 : 2));
                }
                if (!bossDefeated) {
                    if (hashA == 6 && hashB == 3 && bossAwake) {                    // alternate trajectory in stage 6, phase 3
                        hudX[idx * 4 + 2] += cosine(hudX[idx * 4 + 1] >> 8) * 6 / 1000;
                        // The bullet rises while its tick is below 10 and falls after that. Once y
                        // passes 200, it is removed and leaves a sprite slot at that spot.
                        hudX[idx * 4 + 3] -= sine(hudX[idx * 4 + 1] >> 8) * (10 - (hudX[idx * 4 + 0] & 0xff)) / 1000;
                        if (hudX[idx * 4 + 3] > 200) {
                            hudX[idx * 4] = 0;
                            addSpriteSlot(5, hudX[idx * 4 + 2], hudX[idx * 4 + 3], hudX[idx * 4 + 1] >> 8, 8);
                            continue;
                        }
                    } else {                        // default: bullets rise, then drop
                        if ((hudX[idx * 4 + 0] & 0xff) < 7) {                            // first 7 ticks: rise
                            // 7 ticks at 4 pixels lift the bullet 28 pixels before it starts to
                            // fall.
                            hudX[idx * 4 + 3] -= 4;
                        } else {
                            int hit = 1;
                            for (int pass = 1; pass >= 0; pass--)                        // fall up to two steps until it lands on solid ground
                            {
                                // Once a bullet reaches 176 here, both passes take this branch, so
                                // it slides 32 pixels left per tick, not 16.
                                if (hashA == 4 && hudX[idx * 4 + 3] >= 176) {                            // stage 4: fixed ground level
                                    hudX[idx * 4 + 3] = 176;
                                    hudX[idx * 4 + 2] -= 16;
                                } else {
                                    if ((isSolid(hudX[idx * 4 + 2], hudX[idx * 4 + 3]) || isSolid(hudX[idx * 4 + 2] - 4, hudX[idx * 4 + 3]) || isSolid(hudX[idx * 4 + 2] + 4, hudX[idx * 4 + 3])))                            // ground under the bullet (center or either edge): snap y to the 8-pixel grid
                                    {
                                        // This snaps y down to the grid row above, so 173 becomes
                                        // 168. A y already on the grid is left as is.
                                        if (hudX[idx * 4 + 3] % 8 != 0) {
                                            hudX[idx * 4 + 3] -= hudX[idx * 4 + 3] % 8;
                                        }
                                        break;
                                    }
                                    // There are at most two 6-pixel steps, so a falling bullet
                                    // drops at most 12 pixels a tick.
                                    hudX[idx * 4 + 3] += 6;                        // no ground yet: keep falling
                                }
                            }
                        }
                    }
                }
                // Only arcing bullets (frame 2 and up) reach this pickup test. The offset table
                // holds left, top, right and bottom per frame, 4 bytes each.
                if (!hasShield && checkRectCollision(hudX[idx * 4 + 2] + hudStates[(hudX[idx * 4 + 1] & 0xff) * 4 + 0], hudX[idx * 4 + 2] + hudStates[(hudX[idx * 4 + 1] & 0xff) * 4 + 2], hudX[idx * 4 + 3] + hudStates[(hudX[idx * 4 + 1] & 0xff) * 4 + 1], hudX[idx * 4 + 3] + hudStates[(hudX[idx * 4 + 1] & 0xff) * 4 + 3])) {
                    // the player picked up the bullet
                    addScore(500);
                    if (hudX[idx * 4 + 0] >> 8 == 1) {    // type 1
                        if (shotCount < 9) {
                            shotCount++;    // one more shotCount, up to 9
                        }
                    } else if (hudX[idx * 4 + 0] >> 8 == 7) {    // type 7
                        playerWeapon = 120;    // set the timer to 120
                        playerFiring = true;
                    } else    // other types: store the type as the held item
                    {
                        if (invincible) {
                            invincibleTimer = (byte) (hudX[idx * 4 + 0] >> 8);
                        } else {
                            shotDelay = (byte) (hudX[idx * 4 + 0] >> 8);
                        }
                        // This must be tested before the next line overwrites bulletCount with the
                        // new type.
                        if (bulletCount == 6)                            // the previous held item was type 6: reset
                        {
                            resetObjects();
                        }
                        bulletCount = (byte) (hudX[idx * 4 + 0] >> 8);    // this item becomes the new held item
                    }
                    hudX[idx * 4] = 0;                // remove the bullet, as it has been collected
                    continue;
                }
            }            // expire finished bullets and, unless bossDefeated is set, bullets that left the view
            // NOTE: the view size is hardcoded
            if ((hudX[idx * 4 + 0] & 0xff) >= 200 || !bossDefeated && (hudX[idx * 4 + 2] > stage + 240 + 16 || hudX[idx * 4 + 2] < stage - 16 || hudX[idx * 4 + 3] > lives + 224 + 16)) {
                hudX[idx * 4] = 0;
            }
        }
    }

    public void drawBullets  // render every bullet by drawing its sprite pieces at the right position
            (Graphics graphics) {
        for (int idx = 0; idx < 5; idx++)        // iterate over the bullet slots
        {
            if (hudX[idx * 4] == 0) {
                continue;    // empty slot
            }
            byte[] parts = hudFrames[hudX[idx * 4 + 1] & 0xff];
            for (int p = 0; p < parts.length / 3; p++)            // draw each packed piece of this bullet frame
            {
                int src = parts[p * 3] * 4;    // offset into the header table for this piece's source rect
                int dx = hudX[idx * 4 + 2] - stage * 1 + parts[p * 3 + 1];
                int dy = hudX[idx * 4 + 3] - lives * 1 + parts[p * 3 + 2];    // piece position relative to the camera, with the piece's pixel offset
                graphics.setClip(dx, dy, hudFrameIds[src + 2], hudFrameIds[src + 3]);
                graphics.drawImage(hudSheet, dx - (hudFrameIds[src + 0] & 0xff), dy - (hudFrameIds[src + 1] & 0xff), 0);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public void updateParticles()    // update the six effect slots near the stage start and the effect in slot 6 further on;
            // each slot is 4 shorts in 'glyphOffsets': type/state, x, y, and a phase/tick pair
    {
        if (stage < 592) {
            for (int idx = 0; idx < 6; idx++) {
                switch (glyphOffsets[idx * 4] >> 8) {
                    case 2:
                        glyphOffsets[idx * 4 + 3]++;
                        // every 5th tick moves to the next phase (high byte)
                        if ((glyphOffsets[idx * 4 + 3] & 0xff) % 5 == 0) {
                            // Adding 256 bumps the phase in the high byte while the tick keeps
                            // counting in the low byte, so the phase rises at ticks 5, 10, 15 and
                            // 20.
                            glyphOffsets[idx * 4 + 3] += 256;
                        } else if ((glyphOffsets[idx * 4 + 3] & 0xff) == 3) {
                            // set up the other slots at this slot's position
                            glyphOffsets[7] = 256;
                            glyphOffsets[5] = (short) (glyphOffsets[1] - 4 * 3);
                            glyphOffsets[6] = (short) (glyphOffsets[2] - 4 * 3);
                            glyphOffsets[7] = 256;
                            glyphOffsets[9] = (short) (glyphOffsets[1] - 4 * 3);
                            glyphOffsets[10] = (short) (glyphOffsets[2] - 4 * 3);
                            glyphOffsets[11] = 256;
                            glyphOffsets[13] = (short) (glyphOffsets[1] - 4 * 3);
                            glyphOffsets[14] = (short) (glyphOffsets[2] - 4 * 3);
                            glyphOffsets[15] = 1536;
                            glyphOffsets[17] = (short) (glyphOffsets[1] - 4 * 3);
                            glyphOffsets[18] = (short) (glyphOffsets[2] - 4 * 3);
                            glyphOffsets[19] = 256;
                            glyphOffsets[21] = (short) (glyphOffsets[1] - 4 * 3);
                            glyphOffsets[22] = (short) (glyphOffsets[2] - 4 * 3);
                            glyphOffsets[23] = 1536;
                        } else if ((glyphOffsets[idx * 4 + 3] & 0xff) == 24) {
                            // Type 1 has no case in this switch, so the slot stops updating.
                            glyphOffsets[idx * 4] = 256;
                            glyphOffsets[idx * 4 + 1] = 0;        // reset the effect
                        }
                        // every 3rd tick spawns two sprites
                        if ((glyphOffsets[idx * 4 + 3] & 0xff) % 3 == 0) {
                            addSpriteSlot(5, glyphOffsets[idx * 4 + 1], glyphOffsets[idx * 4 + 2] - 16, 6, 8);
                            addSpriteSlot(5, glyphOffsets[idx * 4 + 1] + (glyphOffsets[idx * 4 + 3] & 0xff) % 4 * 4, glyphOffsets[idx * 4 + 2] - 16 - (glyphOffsets[idx * 4 + 3] & 0xff) % 3 * 3, (glyphOffsets[idx * 4 + 3] & 0xff) % 24, 8);
                        }
                        glyphOffsets[idx * 4 + 1] -= 3;
                        // vertical step depends on the phase
                        if (glyphOffsets[idx * 4 + 3] >> 8 != 0 && glyphOffsets[idx * 4 + 3] >> 8 != 4)
                        {
                            if (glyphOffsets[idx * 4 + 3] >> 8 == 1)
                            {
                                glyphOffsets[idx * 4 + 2] -= 4;
                            } else if (glyphOffsets[idx * 4 + 3] >> 8 == 2) {
                                glyphOffsets[idx * 4 + 2] += 4;
                            } else
                            {
                                glyphOffsets[idx * 4 + 2] += 8;
                            }
                        } else {
                            glyphOffsets[idx * 4 + 2] -= 8;
                        }
                        break;
                    case 3:
                        if (glyphOffsets[idx * 4 + 3] >> 8 > 0) {
                            glyphOffsets[idx * 4 + 3]++;
                            if ((glyphOffsets[idx * 4 + 3] & 0xff) % 5 == 0) {
                                glyphOffsets[idx * 4 + 3] += 256;
                            } else if ((glyphOffsets[idx * 4 + 3] & 0xff) == 24) {
                                glyphOffsets[idx * 4] = 256;
                                glyphOffsets[idx * 4 + 1] = 0;
                            }
                            glyphOffsets[idx * 4 + 1] -= 2;
                            // Phase 1 gives -6, phase 3 gives 0, phase 4 gives +3, and phase 5
                            // gives 6 - 7 = -1.
                            glyphOffsets[idx * 4 + 2] += (glyphOffsets[idx * 4 + 3] >> 8) * 3 - 9;
                            if (glyphOffsets[idx * 4 + 3] >> 8 == 5)
                            {
                                glyphOffsets[idx * 4 + 2] -= 7;
                            }
                        }
                        break;
                    case 4:
                        if (glyphOffsets[idx * 4 + 3] >> 8 > 0) {
                            glyphOffsets[idx * 4 + 3]++;
                            if ((glyphOffsets[idx * 4 + 3] & 0xff) % 5 == 0) {
                                glyphOffsets[idx * 4 + 3] += 256;
                            } else if ((glyphOffsets[idx * 4 + 3] & 0xff) == 24) {
                                glyphOffsets[idx * 4] = 256;
                                glyphOffsets[idx * 4 + 1] = 0;
                            }
                            if (glyphOffsets[idx * 4 + 3] >> 8 < 6)
                            {
                                glyphOffsets[idx * 4 + 1] -= 6;
                                // Phase 1 gives -3 and phase 5 gives 5 - 7 = -2. From phase 6 the
                                // slot moves right, and the else branch gives -10 at phase 6 and 0
                                // at phase 8.
                                glyphOffsets[idx * 4 + 2] += (glyphOffsets[idx * 4 + 3] >> 8) * 2 - 5;
                                if (glyphOffsets[idx * 4 + 3] >> 8 == 5) {
                                    glyphOffsets[idx * 4 + 2] -= 7;
                                }
                            } else {
                                glyphOffsets[idx * 4 + 1] += 2;
                                glyphOffsets[idx * 4 + 2] += ((glyphOffsets[idx * 4 + 3] >> 8) - 5) * 5 - 15;
                            }
                        }
                        break;
                    case 5:
                        if (glyphOffsets[idx * 4 + 3] >> 8 > 0) {
                            glyphOffsets[idx * 4 + 3]++;
                            if ((glyphOffsets[idx * 4 + 3] & 0xff) % 5 == 0) {
                                glyphOffsets[idx * 4 + 3] += 256;
                            } else if ((glyphOffsets[idx * 4 + 3] & 0xff) == 24) {
                                glyphOffsets[idx * 4] = 256;
                                glyphOffsets[idx * 4 + 1] = 0;
                            }
                            if (glyphOffsets[idx * 4 + 3] >> 8 < 6) {
                                glyphOffsets[idx * 4 + 1] -= 4;
                                // Phase 1 gives -2 and phase 5 gives +2. From phase 6, the else
                                // branch gives -6 at phase 6 and 0 at phase 8.
                                glyphOffsets[idx * 4 + 2] += (glyphOffsets[idx * 4 + 3] >> 8) - 3;
                            } else {
                                glyphOffsets[idx * 4 + 1] += 3;
                                glyphOffsets[idx * 4 + 2] += ((glyphOffsets[idx * 4 + 3] >> 8) - 5) * 3 - 9;
                            }
                        }
                        break;
                }
            }
        } else if (stage > 2180 && stage < 3912)
        {
            // Slot 6 is glyphOffsets[24..27]. The state is in the high byte of glyphOffsets[24]
            // (6 to 9 while live), x is in glyphOffsets[25], y in glyphOffsets[26], and a release
            // tick in glyphOffsets[27].
            if (glyphOffsets[24] >> 8 > 5)
            {
                if (textImage == null) {                    // load the effect's assets on first use
                    requestRedraw();
                    loadProp(1);
                }
                // A low byte of 0 lets the player go and counts glyphOffsets[27] up. After 25 such
                // ticks the slot drops to state 1 and its image is freed.
                if ((glyphOffsets[24] & 0xff) == 0)
                {
                    if (onGround)
                    {                        // release the player
                        soundEnabled = false;
                        climbing = false;
                        // The player leaves with at least 30 ticks of playerWeapon.
                        if (playerWeapon < 30)
                        {
                            playerWeapon = 30;
                        }
                        onGround = false;
                        // 8463 is 0x210F, so the fade lookup reads animOffsets[1][15]. Its top
                        // nibble is 2, which fails the 0-or-3 test in the grab check; that is why
                        // the check has a separate 152 bound for this state.
                        playerX = 8463;
                        playerVelocityY -= 24;
                        playerState = 4;
                        playerY = 0;
                        playerHealth = animOffsets[playerX >> 8 & 0xf][playerX & 0xff][playerY] & 0xff;
                    }
                    glyphOffsets[27]++;
                    if ((glyphOffsets[27] & 0xff) >= 25)
                    {
                        glyphOffsets[24] = 256;
                        glyphOffsets[25] = 0;
                        textImage = null;                            // free the effect's image
                        return;
                    }
                }
                int nextState;
                if ((glyphOffsets[24] & 0xff) <= 5)
                {
                    // State 9 is chosen only from state 8, so while climbing is set the state
                    // alternates 8, 9, 8, 9 each tick. States 6 and 7 alternate the same way.
                    if (glyphOffsets[24] >> 8 == 8 && climbing)
                    {
                        nextState = 9;
                    } else
                    {
                        nextState = 8;
                    }
                    if (highScore % 2 == 0)
                    {
                        addSpriteSlot(5, glyphOffsets[25] + (highScore % 3 - 1) * 16, glyphOffsets[26] - 32, 6, 8);
                    }
                } else if (glyphOffsets[24] >> 8 == 6 && climbing) {
                    nextState = 7;
                } else {
                    nextState = 6;
                }
                glyphOffsets[24] = (short) ((nextState << 8) + (glyphOffsets[24] & 0xff));
                if (!onGround && (glyphOffsets[24] & 0xff) > 0)                {
                    // grab the player when standing within the effect's range
                    if (!hasShield && playerVelocityX >= glyphOffsets[25] && playerVelocityX <= glyphOffsets[25] + 9 * 1 - 1 && (playerVelocityY >= 148 && (playerX >> 12 == 0 || playerX >> 12 == 3) || playerVelocityY >= 152 && playerX == 8463) && playerState <= 0)
                    {
                        playerVelocityX = glyphOffsets[25] + 4;
                        onGround = true;
                        playerFacingRight = true;
                        if (playerX != 8463)
                        {
                            playerX = 8463;
                            playerVelocityY -= 24;
                            playerState = 2;
                            playerY = 0;
                            playerHealth =
                                    animOffsets[playerX >> 8 & 0xf][playerX & 0xff][playerY] & 0xff;
                        }
                    }
                } else if (climbing)                    // clear sprites that overlap the effect
                {
                    for (int spriteIdx = 0; spriteIdx < 20; spriteIdx++) {
                        if ((itemPositions[spriteIdx * 5 + 0] & 0xff) > 0)
                        {
                            byte frame;
                            byte[] extraData;
                            if (itemPositions[spriteIdx * 5 + 0] >> 8 == 31) {
                                frame = itemBoxes[itemPositions[spriteIdx * 5 + 2] >> 8][itemPositions[spriteIdx * 5 + 2] & 0xff];
                                extraData = itemTypes;
                            } else
                            {
                                frame = bossBoxes[itemPositions[spriteIdx * 5 + 2] >> 8][itemPositions[spriteIdx * 5 + 2] & 0xff];
                                extraData = bossAnimation;
                            }
                            // This catches sprites within 36 pixels either side of the effect's x
                            // and up to 44 pixels above its y.
                            if (intersects(itemPositions[spriteIdx * 5 + 3] + extraData[frame * 4 + 0], itemPositions[spriteIdx * 5 + 3] + extraData[frame * 4 + 2], itemPositions[spriteIdx * 5 + 4] + extraData[frame * 4 + 1], itemPositions[spriteIdx * 5 + 4] + extraData[frame * 4 + 2], glyphOffsets[25] - 20 - 16, glyphOffsets[25] + 20 + 16, glyphOffsets[26] - 4 * 11, glyphOffsets[26]))
                            {
                                // Clearing the low byte keeps the sprite's type but fails the > 0
                                // test above, so it is skipped from then on.
                                itemPositions[spriteIdx * 5] &= 0xff00;
                            }
                        }
                    }
                }
            }
        } else {
            // Leaving the camera range drops the image, so it is loaded again on the next entry.
            textImage = null;
        }
    }

    public void drawParticles      // render every visible effect slot near the camera
            (Graphics graphics) {
        for (int idx = 0; idx < glyphOffsets.length / 4; idx++)
        {                    // late in a cycle, slots are drawn only on even ticks so they blink
            // A slot is drawn only while its x is within 56 pixels beyond either edge of a
            // 240-pixel view.
            if (glyphOffsets[idx * 4 + 1] > stage - 7 * 8 && glyphOffsets[idx * 4 + 1] < stage + 240 + 7 * 8 && ((glyphOffsets[idx * 4 + 3] & 0xff) % 2 == 0 || (glyphOffsets[idx * 4 + 3] & 0xff) < 15)) {
                int base;                    // frame index derived from the slot type
                if (glyphOffsets[idx * 4] >> 8 > 9)
                {
                    // Types 10 and up, 6 to 9, and 1 to 5 each map to frame rows starting at 0.
                    // Slot 6 states 6–9 use rows 0–3, and types 2–5 use rows 1–4.
                    base = (glyphOffsets[idx * 4] >> 8) - 10;
                } else if (glyphOffsets[idx * 4] >> 8 > 5) {
                    base = (glyphOffsets[idx * 4] >> 8) - 6;
                } else {
                    base = (glyphOffsets[idx * 4] >> 8) - 1;
                }
                for (int part = 0; part < glyphFrames[base].length / 3; part++)
                {
                    int srcOff = glyphFrames[base][part * 3] * 4;
                    int dx = glyphOffsets[idx * 4 + 1] - stage * 1 + glyphFrames[base][part * 3 + 1];
                    int dy = glyphOffsets[idx * 4 + 2] - lives * 1 + glyphFrames[base][part * 3 + 2];
                    graphics.setClip(dx, dy, glyphWidths[srcOff + 2] & 0xff, glyphWidths[srcOff + 3]);
                    graphics.drawImage(textImage, dx - (glyphWidths[srcOff + 0] & 0xff), dy - (glyphWidths[srcOff + 1] & 0xff), 0);
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * This is true only in stage 1, while the camera is strictly between 2192 and 3912 and slot 6
     * is live (state above 5).
     */
    public boolean hitsBoss(int x, int y) {
        if (hashA == 1
                && stage > 2192 && stage < 3912
                && glyphOffsets[24] >> 8 > 5) {
            // The box spans 44 pixels either side of glyphOffsets[25] and runs from 48 pixels above
            // glyphOffsets[26] downward, with no lower bound.
            if (x >= glyphOffsets[25] - 44
                    && x <= glyphOffsets[25] + 44
                    && y >= glyphOffsets[26] - (11 * 4) - (1 * 4)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void drawSprites(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int idx = 0; idx < tileIndices.length / 30; idx++)    // iterate over all stage entities
        {
            // An entry whose first short is -124 is skipped. Entries are 30 shorts each and are
            // drawn 4 pixels left and 8 pixels up from their stored position.
            if (tileIndices[idx * 30] - 4 != -128)        // skip entities marked as cleared
            {
                graphics.drawImage(hudImage, tileIndices[idx * 30] - 4 - stage * 1, tileIndices[idx * 30 + 1] - 8 - lives * 1, 0);
            }
        }
    }

    public void updateMusic() {
        try {
            if (music != null) {
                // stop() leaves the player PREFETCHED, so this only steps down from STARTED or
                // REALIZED and never starts playback. Any exception is ignored.
                if (music.getState() == Player.STARTED)
                    music.stop();
                else if (music.getState() == Player.REALIZED)
                    music.prefetch();
            }

        } catch (Exception e) {
        }
    }

}
