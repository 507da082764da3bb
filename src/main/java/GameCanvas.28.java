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
    boolean paused;
    boolean loaded;
    public DirectGraphics directGraphics;
    int speed;
    int level;
    long lastTime;
    boolean paused2;
    boolean gameOver3;
    boolean running;
    int coinCount2;
    int animFrame;
    Image backdrop;
    int cameraX;
    int cameraY;
    int boxHeight;
    boolean gameOver;
    boolean canAttack;
    boolean bossActive;
    boolean gameOver2;
    byte stage;
    byte phase;
    short[] enemySpawns;
    boolean active;
    boolean[] cellBlocked;
    boolean active2;
    byte[][][] animFrames;
    int heroState;
    int stepIndex;
    int fadeTimer;
    boolean facingRight;
    int playerX;
    int playerY;
    byte blockedTicks;
    boolean fireReady;
    byte jumpPhase;
    boolean facingRight2;
    byte animFrame2;
    byte jumpHeight;
    byte ammo;
    boolean frozen;
    boolean attacking;
    boolean bossAwake;
    byte animPhase2;
    byte[] buffer;
    byte[][] effectFrames;
    byte[][] animFrames3;
    byte[][] animationTable;
    byte[][] animationFrames;
    Image enemyImage;
    byte[][] pathTable;
    byte[] animData;
    byte[][] altPathSteps;
    byte[] bossExtraA;
    short[] spriteState;
    Image enemyBulletImage;
    byte[] enemyBulletHeaders;
    byte[][] enemyBulletFrames;
    byte[][] attackFrames;
    byte[] attackOffsets;
    Image bossImage;
    byte[] enemyBulletFrameHeaders;
    byte[][] enemyBulletFrameFrames;
    byte[][] effectFrames2;
    byte[] enemyBulletFrameExtra;
    short[] projectiles;
    Image effectImage;
    byte[] effectData;
    byte[][] bulletFrames;
    byte[] bulletOffsets;
    short[] bullets;
    Image bossImage2;
    byte[] bossData;
    byte[][] bossFrames2;
    short[] counters;
    public Player music;

    public void drawItems(Graphics graphics) {
        // There are 20 items of 5 shorts each: the type in the high byte of the first short, the
        // direction in the high byte of the second, the animation and frame in the third, then
        // world x and y.
        for (int idx = 0; idx < 20; idx++) {    // iterate over projectiles/items for drawing
            // In stage 2 with the boss active, an item shows only while its cellBlocked entry
            // differs from active2, so flipping active2 swaps which items are visible.
            if (projectiles[idx * 5] != 0 && (stage != 2 || !bossActive || active2 != cellBlocked[idx])) {    // skip empty or hidden items
                int flip = 0;    // whether the item pieces are drawn horizontally flipped
                // Masking with 0xff after the shift keeps types 128–255 positive. Without it, a
                // short holding type 200 shifts to -56 and would fall into the regular branch.
                if ((projectiles[idx * 5 + 0] >> 8 & 0xff) >= 200) {    // effect-type items (types 200–255)
                    // The sprite is flipped when the cosine of the item's direction is positive.
                    drawSprite(graphics, projectiles[idx * 5 + 2] >> 8, projectiles[idx * 5 + 3] - cameraX, projectiles[idx * 5 + 4] - cameraY, projectiles[idx * 5 + 2] & 0xff, cosine(projectiles[idx * 5 + 1] >> 8) > 0);    // drawn by the shared sprite routine
                } else {
                    Image img;    // pick the source image for this item type
                    byte[] hdr;    // pick the frame header table
                    byte[] frameData;    // and the frame piece list
                    if ((projectiles[idx * 5 + 0] >> 8 & 0xff) >= 100) {    // items 100–199 use the second image set
                        img = bossImage;
                        hdr = enemyBulletFrameHeaders;
                        frameData = enemyBulletFrameFrames[effectFrames2[projectiles[idx * 5 + 2] >> 8][projectiles[idx * 5 + 2] & 0xff]];
                    } else                    // regular items use the enemy bullet image set
                    {
                        img = enemyBulletImage;
                        hdr = enemyBulletHeaders;
                        frameData = enemyBulletFrames[attackFrames[projectiles[idx * 5 + 2] >> 8][projectiles[idx * 5 + 2] & 0xff]];
                    }
                    if ((projectiles[idx * 5 + 0] >> 8 & 0xff) == 4 && projectiles[idx * 5 + 1] >> 8 == 0 || (projectiles[idx * 5 + 0] >> 8 & 0xff) == 107 && (projectiles[idx * 5 + 1] >> 8 == 9 || projectiles[idx * 5 + 1] >> 8 == 21) || (projectiles[idx * 5 + 0] >> 8 & 0xff) == 3 && projectiles[idx * 5 + 1] >> 8 == 9) {
                        flip = 1;    // certain item types and directions are drawn mirrored
                    }
                    for (int part = 0; part < frameData.length / 3; part++)                    // draw each piece packed into this item frame
                    {
                        int srcOff = frameData[part * 3] * 4;    // offset into the header table for this piece's source rect
                        int dx = projectiles[idx * 5 + 3] - cameraX * 1 + frameData[part * 3 + 1];
                        int dy = projectiles[idx * 5 + 4] - cameraY * 1 + frameData[part * 3 + 2];    // piece position relative to the camera, with the piece's pixel offset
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
        if ((projectiles[i * 5 + 0] >> 8 & 0xff) >= 200) {    // effect-type items (200+): use animation-table data
            Object unused = null;
            byte[] src;
            if (projectiles[i * 5 + 2] >> 8 < 50) {
                src = effectFrames[animFrames3[projectiles[i * 5 + 2] >> 8][projectiles[i * 5 + 2] & 0xff]];
            } else {
                // Animations from 50 up come in blocks of 4 per stage. In stage 3, animation 59
                // reads row 59 - 58 = 1.
                src = animationTable[animationFrames[(projectiles[i * 5 + 2] >> 8) - (50 + (stage - 1) * 4)][projectiles[i * 5 + 2] & 0xff]];
            }
            // The box is symmetric, so a left of -8 gives a right of 8.
            rect[0] = src[1];    // symmetric box: right and bottom mirror left and top
            rect[2] = src[2];
            rect[1] = (byte) -rect[0];
            rect[3] = (byte) -rect[2];
        } else if ((projectiles[i * 5 + 0] >> 8 & 0xff) >= 100) {    // items 100–199: read from the second frame rect table
            byte frame = effectFrames2[projectiles[i * 5 + 2] >> 8][projectiles[i * 5 + 2] & 0xff];
            // The tables store left, top, right and bottom per frame; this reorders them to left,
            // right, top and bottom.
            rect[0] = enemyBulletFrameExtra[frame * 4 + 0];
            rect[1] = enemyBulletFrameExtra[frame * 4 + 2];
            rect[2] = enemyBulletFrameExtra[frame * 4 + 1];
            rect[3] = enemyBulletFrameExtra[frame * 4 + 3];
        } else                    // regular items (0–99): read from the enemy bullet frame rect table
        {
            byte frame = attackFrames[projectiles[i * 5 + 2] >> 8][projectiles[i * 5 + 2] & 0xff];
            rect[0] = attackOffsets[frame * 4 + 0];
            rect[1] = attackOffsets[frame * 4 + 2];
            rect[2] = attackOffsets[frame * 4 + 1];
            rect[3] = attackOffsets[frame * 4 + 3];
        }
        return rect;
    }

    public void spawnBullet(int type, short x, short y, int dir, int speed) {
        // There are 5 slots of 4 shorts each: type and tick, direction and frame, x, y.
        int slot = 0;    // scan for an empty bullet slot (bullets array holds 4 shorts per entry)
        while (slot < 5) {
            if (bullets[slot * 4] != 0) {
                slot++;    // slot in use, try the next one
                continue;
            }
            // The low byte is the tick counter and starts at 0. A type of 0 would leave the slot
            // reading as empty. When all 5 slots are taken, the request is dropped.
            bullets[slot * 4] = (short) (type << 8);    // bullet type
            // The low byte is the frame read by updateBullets and drawBullets, so it must be
            // 0–255. Frames 0 and 1 move along the direction; frames 2 and up arc.
            bullets[slot * 4 + 1] = (short) ((dir << 8) + speed);    // direction and speed packed into one short
            bullets[slot * 4 + 2] = x;    // spawn x
            bullets[slot * 4 + 3] = y;    // spawn y
            break;
        }
    }

    public void updateBullets() {
        for (int idx = 0; idx < 5; idx++)    // walk every bullet slot to age it, move it, and check pickups
        {
            if (bullets[idx * 4] == 0) {
                continue;    // empty slot
            }
            if ((bullets[idx * 4 + 1] & 0xff) < 2) {    // directional movement for frames 0 and 1
                bullets[idx * 4]++;    // advance the tick counter
                if ((bullets[idx * 4 + 0] & 0xff) % 4 == 0)                {                    // every 4th tick, advance the bullet's sprite frame
                    bullets[idx * 4 + 1] = (short) ((bullets[idx * 4 + 1] >> 8 << 8) + ((bullets[idx * 4 + 1] & 0xff) == 0 ? 1 : 0));                    // toggle the frame between 0 and 1 while keeping the direction byte
                    if ((bullets[idx * 4 + 0] & 0xff) == 24) {
                        bullets[idx * 4] &= 0xff00;    // restart the tick counter
                    }
                }
                bullets[idx * 4 + 2] += cosine(bullets[idx * 4 + 1] >> 8) * 12 / 1000;
                // The two sine samples are one tick apart ((t + 23) % 24 is t - 1 wrapped), so the
                // steps telescope. Apart from integer rounding in each step, y follows the sine
                // table scaled by 12/1000 over each 24-tick cycle.
                bullets[idx * 4 + 3] -= (sine(((bullets[idx * 4 + 0] & 0xff) + 23) % 24) - sine(bullets[idx * 4 + 0] & 0xff)) * 12 / 1000;
            } else {                // arcing bullets
                bullets[idx * 4]++;
                if ((bullets[idx * 4 + 1] & 0xff) < 4 && (bullets[idx * 4 + 0] & 0xff) % 4 == 0) {
                    bullets[idx * 4 + 1] = (short) ((bullets[idx * 4 + 1] >> 8 << 8) + ((bullets[idx * 4 + 1] & 0xff) == 2 ? 3 : 2));
                }
                if (!active) {
                    if (stage == 6 && phase == 3 && gameOver) {                    // alternate trajectory in stage 6, phase 3
                        bullets[idx * 4 + 2] += cosine(bullets[idx * 4 + 1] >> 8) * 6 / 1000;
                        // The bullet rises while its tick is below 10 and falls after that. Once y
                        // passes 200, it is removed and leaves a sprite slot at that spot.
                        bullets[idx * 4 + 3] -= sine(bullets[idx * 4 + 1] >> 8) * (10 - (bullets[idx * 4 + 0] & 0xff)) / 1000;
                        if (bullets[idx * 4 + 3] > 200) {
                            bullets[idx * 4] = 0;
                            addSpriteSlot(5, bullets[idx * 4 + 2], bullets[idx * 4 + 3], bullets[idx * 4 + 1] >> 8, 8);
                            continue;
                        }
                    } else {                        // default: bullets rise, then drop
                        if ((bullets[idx * 4 + 0] & 0xff) < 7) {                            // first 7 ticks: rise
                            // 7 ticks at 4 pixels lift the bullet 28 pixels before it starts to
                            // fall.
                            bullets[idx * 4 + 3] -= 4;
                        } else {
                            int hit = 1;
                            for (int pass = 1; pass >= 0; pass--)                        // fall up to two steps until it lands on solid ground
                            {
                                // Once a bullet reaches 176 here, both passes take this branch, so
                                // it slides 32 pixels left per tick, not 16.
                                if (stage == 4 && bullets[idx * 4 + 3] >= 176) {                            // stage 4: fixed ground level
                                    bullets[idx * 4 + 3] = 176;
                                    bullets[idx * 4 + 2] -= 16;
                                } else {
                                    if ((isSolid(bullets[idx * 4 + 2], bullets[idx * 4 + 3]) || isSolid(bullets[idx * 4 + 2] - 4, bullets[idx * 4 + 3]) || isSolid(bullets[idx * 4 + 2] + 4, bullets[idx * 4 + 3])))                            // ground under the bullet (center or either edge): snap y to the 8-pixel grid
                                    {
                                        // This snaps y down to the grid row above, so 173 becomes
                                        // 168. A y already on the grid is left as is.
                                        if (bullets[idx * 4 + 3] % 8 != 0) {
                                            bullets[idx * 4 + 3] -= bullets[idx * 4 + 3] % 8;
                                        }
                                        break;
                                    }
                                    // There are at most two 6-pixel steps, so a falling bullet
                                    // drops at most 12 pixels a tick.
                                    bullets[idx * 4 + 3] += 6;                        // no ground yet: keep falling
                                }
                            }
                        }
                    }
                }
                // Only arcing bullets (frame 2 and up) reach this pickup test. The offset table
                // holds left, top, right and bottom per frame, 4 bytes each.
                if (!frozen && checkRectCollision(bullets[idx * 4 + 2] + bulletOffsets[(bullets[idx * 4 + 1] & 0xff) * 4 + 0], bullets[idx * 4 + 2] + bulletOffsets[(bullets[idx * 4 + 1] & 0xff) * 4 + 2], bullets[idx * 4 + 3] + bulletOffsets[(bullets[idx * 4 + 1] & 0xff) * 4 + 1], bullets[idx * 4 + 3] + bulletOffsets[(bullets[idx * 4 + 1] & 0xff) * 4 + 3])) {
                    // the player picked up the bullet
                    addScore(500);
                    if (bullets[idx * 4 + 0] >> 8 == 1) {    // type 1
                        if (ammo < 9) {
                            ammo++;    // one more ammo, up to 9
                        }
                    } else if (bullets[idx * 4 + 0] >> 8 == 7) {    // type 7
                        blockedTicks = 120;    // set the timer to 120
                        fireReady = true;
                    } else    // other types: store the type as the held item
                    {
                        if (facingRight2) {
                            animFrame2 = (byte) (bullets[idx * 4 + 0] >> 8);
                        } else {
                            jumpHeight = (byte) (bullets[idx * 4 + 0] >> 8);
                        }
                        // This must be tested before the next line overwrites animPhase2 with the
                        // new type.
                        if (animPhase2 == 6)                            // the previous held item was type 6: reset
                        {
                            resetObjects();
                        }
                        animPhase2 = (byte) (bullets[idx * 4 + 0] >> 8);    // this item becomes the new held item
                    }
                    bullets[idx * 4] = 0;                // remove the bullet, as it has been collected
                    continue;
                }
            }            // expire finished bullets and, unless active is set, bullets that left the view
            // NOTE: the view size is hardcoded
            if ((bullets[idx * 4 + 0] & 0xff) >= 200 || !active && (bullets[idx * 4 + 2] > cameraX + 240 + 16 || bullets[idx * 4 + 2] < cameraX - 16 || bullets[idx * 4 + 3] > cameraY + 224 + 16)) {
                bullets[idx * 4] = 0;
            }
        }
    }

    public void drawBullets  // render every bullet by drawing its sprite pieces at the right position
            (Graphics graphics) {
        for (int idx = 0; idx < 5; idx++)        // iterate over the bullet slots
        {
            if (bullets[idx * 4] == 0) {
                continue;    // empty slot
            }
            byte[] parts = bulletFrames[bullets[idx * 4 + 1] & 0xff];
            for (int p = 0; p < parts.length / 3; p++)            // draw each packed piece of this bullet frame
            {
                int src = parts[p * 3] * 4;    // offset into the header table for this piece's source rect
                int dx = bullets[idx * 4 + 2] - cameraX * 1 + parts[p * 3 + 1];
                int dy = bullets[idx * 4 + 3] - cameraY * 1 + parts[p * 3 + 2];    // piece position relative to the camera, with the piece's pixel offset
                graphics.setClip(dx, dy, effectData[src + 2], effectData[src + 3]);
                graphics.drawImage(effectImage, dx - (effectData[src + 0] & 0xff), dy - (effectData[src + 1] & 0xff), 0);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public void updateParticles()    // update the six effect slots near the stage start and the effect in slot 6 further on;
            // each slot is 4 shorts in 'counters': type/state, x, y, and a phase/tick pair
    {
        if (cameraX < 592) {
            for (int idx = 0; idx < 6; idx++) {
                switch (counters[idx * 4] >> 8) {
                    case 2:
                        counters[idx * 4 + 3]++;
                        // every 5th tick moves to the next phase (high byte)
                        if ((counters[idx * 4 + 3] & 0xff) % 5 == 0) {
                            // Adding 256 bumps the phase in the high byte while the tick keeps
                            // counting in the low byte, so the phase rises at ticks 5, 10, 15 and
                            // 20.
                            counters[idx * 4 + 3] += 256;
                        } else if ((counters[idx * 4 + 3] & 0xff) == 3) {
                            // set up the other slots at this slot's position
                            counters[7] = 256;
                            counters[5] = (short) (counters[1] - 4 * 3);
                            counters[6] = (short) (counters[2] - 4 * 3);
                            counters[7] = 256;
                            counters[9] = (short) (counters[1] - 4 * 3);
                            counters[10] = (short) (counters[2] - 4 * 3);
                            counters[11] = 256;
                            counters[13] = (short) (counters[1] - 4 * 3);
                            counters[14] = (short) (counters[2] - 4 * 3);
                            counters[15] = 1536;
                            counters[17] = (short) (counters[1] - 4 * 3);
                            counters[18] = (short) (counters[2] - 4 * 3);
                            counters[19] = 256;
                            counters[21] = (short) (counters[1] - 4 * 3);
                            counters[22] = (short) (counters[2] - 4 * 3);
                            counters[23] = 1536;
                        } else if ((counters[idx * 4 + 3] & 0xff) == 24) {
                            // Type 1 has no case in this switch, so the slot stops updating.
                            counters[idx * 4] = 256;
                            counters[idx * 4 + 1] = 0;        // reset the effect
                        }
                        // every 3rd tick spawns two sprites
                        if ((counters[idx * 4 + 3] & 0xff) % 3 == 0) {
                            addSpriteSlot(5, counters[idx * 4 + 1], counters[idx * 4 + 2] - 16, 6, 8);
                            addSpriteSlot(5, counters[idx * 4 + 1] + (counters[idx * 4 + 3] & 0xff) % 4 * 4, counters[idx * 4 + 2] - 16 - (counters[idx * 4 + 3] & 0xff) % 3 * 3, (counters[idx * 4 + 3] & 0xff) % 24, 8);
                        }
                        counters[idx * 4 + 1] -= 3;
                        // vertical step depends on the phase
                        if (counters[idx * 4 + 3] >> 8 != 0 && counters[idx * 4 + 3] >> 8 != 4)
                        {
                            if (counters[idx * 4 + 3] >> 8 == 1)
                            {
                                counters[idx * 4 + 2] -= 4;
                            } else if (counters[idx * 4 + 3] >> 8 == 2) {
                                counters[idx * 4 + 2] += 4;
                            } else
                            {
                                counters[idx * 4 + 2] += 8;
                            }
                        } else {
                            counters[idx * 4 + 2] -= 8;
                        }
                        break;
                    case 3:
                        if (counters[idx * 4 + 3] >> 8 > 0) {
                            counters[idx * 4 + 3]++;
                            if ((counters[idx * 4 + 3] & 0xff) % 5 == 0) {
                                counters[idx * 4 + 3] += 256;
                            } else if ((counters[idx * 4 + 3] & 0xff) == 24) {
                                counters[idx * 4] = 256;
                                counters[idx * 4 + 1] = 0;
                            }
                            counters[idx * 4 + 1] -= 2;
                            // Phase 1 gives -6, phase 3 gives 0, phase 4 gives +3, and phase 5
                            // gives 6 - 7 = -1.
                            counters[idx * 4 + 2] += (counters[idx * 4 + 3] >> 8) * 3 - 9;
                            if (counters[idx * 4 + 3] >> 8 == 5)
                            {
                                counters[idx * 4 + 2] -= 7;
                            }
                        }
                        break;
                    case 4:
                        if (counters[idx * 4 + 3] >> 8 > 0) {
                            counters[idx * 4 + 3]++;
                            if ((counters[idx * 4 + 3] & 0xff) % 5 == 0) {
                                counters[idx * 4 + 3] += 256;
                            } else if ((counters[idx * 4 + 3] & 0xff) == 24) {
                                counters[idx * 4] = 256;
                                counters[idx * 4 + 1] = 0;
                            }
                            if (counters[idx * 4 + 3] >> 8 < 6)
                            {
                                counters[idx * 4 + 1] -= 6;
                                // Phase 1 gives -3 and phase 5 gives 5 - 7 = -2. From phase 6 the
                                // slot moves right, and the else branch gives -10 at phase 6 and 0
                                // at phase 8.
                                counters[idx * 4 + 2] += (counters[idx * 4 + 3] >> 8) * 2 - 5;
                                if (counters[idx * 4 + 3] >> 8 == 5) {
                                    counters[idx * 4 + 2] -= 7;
                                }
                            } else {
                                counters[idx * 4 + 1] += 2;
                                counters[idx * 4 + 2] += ((counters[idx * 4 + 3] >> 8) - 5) * 5 - 15;
                            }
                        }
                        break;
                    case 5:
                        if (counters[idx * 4 + 3] >> 8 > 0) {
                            counters[idx * 4 + 3]++;
                            if ((counters[idx * 4 + 3] & 0xff) % 5 == 0) {
                                counters[idx * 4 + 3] += 256;
                            } else if ((counters[idx * 4 + 3] & 0xff) == 24) {
                                counters[idx * 4] = 256;
                                counters[idx * 4 + 1] = 0;
                            }
                            if (counters[idx * 4 + 3] >> 8 < 6) {
                                counters[idx * 4 + 1] -= 4;
                                // Phase 1 gives -2 and phase 5 gives +2. From phase 6, the else
                                // branch gives -6 at phase 6 and 0 at phase 8.
                                counters[idx * 4 + 2] += (counters[idx * 4 + 3] >> 8) - 3;
                            } else {
                                counters[idx * 4 + 1] += 3;
                                counters[idx * 4 + 2] += ((counters[idx * 4 + 3] >> 8) - 5) * 3 - 9;
                            }
                        }
                        break;
                }
            }
        } else if (cameraX > 2180 && cameraX < 3912)
        {
            // Slot 6 is counters[24..27]. The state is in the high byte of counters[24] (6 to 9
            // while live), x is in counters[25], y in counters[26], and a release tick in
            // counters[27].
            if (counters[24] >> 8 > 5)
            {
                if (bossImage2 == null) {                    // load the effect's assets on first use
                    requestRedraw();
                    loadProp(1);
                }
                // A low byte of 0 lets the player go and counts counters[27] up. After 25 such
                // ticks the slot drops to state 1 and its image is freed.
                if ((counters[24] & 0xff) == 0)
                {
                    if (attacking)
                    {                        // release the player
                        paused = false;
                        bossAwake = false;
                        // The player leaves with at least 30 ticks of blockedTicks.
                        if (blockedTicks < 30)
                        {
                            blockedTicks = 30;
                        }
                        attacking = false;
                        // 8463 is 0x210F, so the fade lookup reads animFrames[1][15]. Its top
                        // nibble is 2, which fails the 0-or-3 test in the grab check; that is why
                        // the check has a separate 152 bound for this state.
                        heroState = 8463;
                        playerY -= 24;
                        jumpPhase = 4;
                        stepIndex = 0;
                        fadeTimer = animFrames[heroState >> 8 & 0xf][heroState & 0xff][stepIndex] & 0xff;
                    }
                    counters[27]++;
                    if ((counters[27] & 0xff) >= 25)
                    {
                        counters[24] = 256;
                        counters[25] = 0;
                        bossImage2 = null;                            // free the effect's image
                        return;
                    }
                }
                int nextState;
                if ((counters[24] & 0xff) <= 5)
                {
                    // State 9 is chosen only from state 8, so while bossAwake is set the state
                    // alternates 8, 9, 8, 9 each tick. States 6 and 7 alternate the same way.
                    if (counters[24] >> 8 == 8 && bossAwake)
                    {
                        nextState = 9;
                    } else
                    {
                        nextState = 8;
                    }
                    if (animFrame % 2 == 0)
                    {
                        addSpriteSlot(5, counters[25] + (animFrame % 3 - 1) * 16, counters[26] - 32, 6, 8);
                    }
                } else if (counters[24] >> 8 == 6 && bossAwake) {
                    nextState = 7;
                } else {
                    nextState = 6;
                }
                counters[24] = (short) ((nextState << 8) + (counters[24] & 0xff));
                if (!attacking && (counters[24] & 0xff) > 0)                {
                    // grab the player when standing within the effect's range
                    if (!frozen && playerX >= counters[25] && playerX <= counters[25] + 9 * 1 - 1 && (playerY >= 148 && (heroState >> 12 == 0 || heroState >> 12 == 3) || playerY >= 152 && heroState == 8463) && jumpPhase <= 0)
                    {
                        playerX = counters[25] + 4;
                        attacking = true;
                        facingRight = true;
                        if (heroState != 8463)
                        {
                            heroState = 8463;
                            playerY -= 24;
                            jumpPhase = 2;
                            stepIndex = 0;
                            fadeTimer =
                                    animFrames[heroState >> 8 & 0xf][heroState & 0xff][stepIndex] & 0xff;
                        }
                    }
                } else if (bossAwake)                    // clear sprites that overlap the effect
                {
                    for (int spriteIdx = 0; spriteIdx < 20; spriteIdx++) {
                        if ((spriteState[spriteIdx * 5 + 0] & 0xff) > 0)
                        {
                            byte frame;
                            byte[] extraData;
                            if (spriteState[spriteIdx * 5 + 0] >> 8 == 31) {
                                frame = altPathSteps[spriteState[spriteIdx * 5 + 2] >> 8][spriteState[spriteIdx * 5 + 2] & 0xff];
                                extraData = bossExtraA;
                            } else
                            {
                                frame = pathTable[spriteState[spriteIdx * 5 + 2] >> 8][spriteState[spriteIdx * 5 + 2] & 0xff];
                                extraData = animData;
                            }
                            // This catches sprites within 36 pixels either side of the effect's x
                            // and up to 44 pixels above its y.
                            if (intersects(spriteState[spriteIdx * 5 + 3] + extraData[frame * 4 + 0], spriteState[spriteIdx * 5 + 3] + extraData[frame * 4 + 2], spriteState[spriteIdx * 5 + 4] + extraData[frame * 4 + 1], spriteState[spriteIdx * 5 + 4] + extraData[frame * 4 + 2], counters[25] - 20 - 16, counters[25] + 20 + 16, counters[26] - 4 * 11, counters[26]))
                            {
                                // Clearing the low byte keeps the sprite's type but fails the > 0
                                // test above, so it is skipped from then on.
                                spriteState[spriteIdx * 5] &= 0xff00;
                            }
                        }
                    }
                }
            }
        } else {
            // Leaving the camera range drops the image, so it is loaded again on the next entry.
            bossImage2 = null;
        }
    }

    public void drawParticles      // render every visible effect slot near the camera
            (Graphics graphics) {
        for (int idx = 0; idx < counters.length / 4; idx++)
        {                    // late in a cycle, slots are drawn only on even ticks so they blink
            // A slot is drawn only while its x is within 56 pixels beyond either edge of a
            // 240-pixel view.
            if (counters[idx * 4 + 1] > cameraX - 7 * 8 && counters[idx * 4 + 1] < cameraX + 240 + 7 * 8 && ((counters[idx * 4 + 3] & 0xff) % 2 == 0 || (counters[idx * 4 + 3] & 0xff) < 15)) {
                int base;                    // frame index derived from the slot type
                if (counters[idx * 4] >> 8 > 9)
                {
                    // Types 10 and up, 6 to 9, and 1 to 5 each map to frame rows starting at 0.
                    // Slot 6 states 6–9 use rows 0–3, and types 2–5 use rows 1–4.
                    base = (counters[idx * 4] >> 8) - 10;
                } else if (counters[idx * 4] >> 8 > 5) {
                    base = (counters[idx * 4] >> 8) - 6;
                } else {
                    base = (counters[idx * 4] >> 8) - 1;
                }
                for (int part = 0; part < bossFrames2[base].length / 3; part++)
                {
                    int srcOff = bossFrames2[base][part * 3] * 4;
                    int dx = counters[idx * 4 + 1] - cameraX * 1 + bossFrames2[base][part * 3 + 1];
                    int dy = counters[idx * 4 + 2] - cameraY * 1 + bossFrames2[base][part * 3 + 2];
                    graphics.setClip(dx, dy, bossData[srcOff + 2] & 0xff, bossData[srcOff + 3]);
                    graphics.drawImage(bossImage2, dx - (bossData[srcOff + 0] & 0xff), dy - (bossData[srcOff + 1] & 0xff), 0);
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
        if (stage == 1
                && cameraX > 2192 && cameraX < 3912
                && counters[24] >> 8 > 5) {
            // The box spans 44 pixels either side of counters[25] and runs from 48 pixels above
            // counters[26] downward, with no lower bound.
            if (x >= counters[25] - 44
                    && x <= counters[25] + 44
                    && y >= counters[26] - (11 * 4) - (1 * 4)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void drawSprites(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int idx = 0; idx < enemySpawns.length / 30; idx++)    // iterate over all stage entities
        {
            // An entry whose first short is -124 is skipped. Entries are 30 shorts each and are
            // drawn 4 pixels left and 8 pixels up from their stored position.
            if (enemySpawns[idx * 30] - 4 != -128)        // skip entities marked as cleared
            {
                graphics.drawImage(backdrop, enemySpawns[idx * 30] - 4 - cameraX * 1, enemySpawns[idx * 30 + 1] - 8 - cameraY * 1, 0);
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
