import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable
{
    int screenWidth;
    int screenHeight;
    int frameCounter;
    public DirectGraphics g3d;
    int mapWidth;
    int level;
    byte cursorX;
    Graphics graphics;
    int cameraX;
    int cameraY;
    int fadeTimer;
    int fadeMode;
    int lives;
    boolean bossActive;
    byte stage;
    byte phase;
    boolean active;
    boolean[] enemyAlive;
    boolean[] cellHit;
    boolean active2;
    byte[][][] animFrames;
    byte[][] dialogText;
    int heroState;
    int stepIndex;
    int muzzlePoint;
    boolean facingRight;
    int playerX;
    int playerY;
    byte blockedTicks;
    byte jumpPhase;
    boolean frozen;
    boolean attacking;
    short[] bulletPositions;
    byte animPhase2;
    byte animSpeed;
    byte animLoop;
    byte[] fireIntervals;
    byte[] glyphData;
    byte bossPhase;
    byte[] buffer;
    boolean firing;
    byte cursorRow;
    Image spriteSheet;
    byte[] effectHeaders;
    byte[][] effectFrames;
    byte[][] animFrames3;
    Image effectFrameImage;
    byte[] effectFrameHeaders;
    byte[][] animationTable;
    byte[][] animationFrames;
    short[] animationDelays;
    byte[][] pathTable;
    byte[] enemyHitBoxes;
    byte[][] altPathSteps;
    byte[] bossExtraA;
    short[] spriteState;

    public void spawnBullets()
    {
        byte type;
        int len;
        int bulletsToSpawn;
        int speed;
        int anim;
        type = animPhase2;
        len = 0;
        anim = 0;
        // The 0x80 bit of frameCounter is a one-shot request that is cleared here. In hero state
        // 23 it turns this call into weapon 7 with speed 0.
        if ((frameCounter & 0x80) != 0)
        {
            frameCounter &= ~0x80;
            if (heroState == 23)
            {
                type = 7;
                animSpeed = 0;
                anim = 24;
                cursorRow = 16;
            }
        }
        // animLoop cycles through 0..119. The negative test catches the byte wrapping past 127.
        if (++animLoop >= 120 || animLoop < 0)
        {
            animLoop = 0;
        }
        if (frozen || (attacking || !firing) && type != 7)
        {
            // Parking the counter at 119 makes the next firing tick wrap it to 0. Since 0 is a
            // multiple of every interval, a shot leaves on the first frame that fire is held
            // again.
            animLoop = 119;
        }
        else
        {
            // These hero states spawn nothing. If weapon 6 has shots counted, resetObjects runs
            // first.
            if (heroState == 16640 || heroState == 16641 || heroState == 16642 || heroState == 20744)
            {
                if (bossPhase != 0 && type == 6)
                {
                    resetObjects();
                }
                return;
            }
            // weapon 6 fills the first seven slots one shot at a time, the others use slots 6 to 19
            if (type == 6)
            {
                // bossPhase counts weapon 6 shots up to seven and only advances while the slot it
                // names is free. The shot itself still takes the first free slot from 0.
                if (bossPhase < 7 && bulletPositions[bossPhase * 4 + 0] == 0)
                {
                    bossPhase++;
                }
                else
                {
                    return;
                }
            }
            else
            {
                // Other weapons fire only when animLoop is a multiple of their interval. They scan
                // from slot 6, so slots 0 to 5 stay with weapon 6.
                if (animLoop % fireIntervals[type - 1] <= 0)
                {
                    len = 6;
                }
                else
                {
                    return;
                }
            }
            speed = animSpeed;
            bulletsToSpawn = 1;
            if (type == 2 || type == 3)
            {
                bulletsToSpawn = 5;
            }
            for (; len < 20; len++)
            {

                if (bulletPositions[len * 4 + 0] >> 8 == 0)
                {
                    // The muzzle x offset is mirrored by facing, but the y offset is not.
                    bulletPositions[len * 4 + 2] = (short) (playerX + dialogText[heroState >> 8 & 0x0f][muzzlePoint * 2 + 0] * (facingRight ? 1 : -1));
                    bulletPositions[len * 4 + 3] = (short) (playerY + dialogText[heroState >> 8 & 0x0f][muzzlePoint * 2 + 1]);
                    bulletsToSpawn--;
                    switch (type)
                    {
                    case 1:
                        if (!active)
                        {
                            addSpriteSlot(0, bulletPositions[len * 4 + 2], bulletPositions[len * 4 + 3], 0, 0);
                        }
                        bulletPositions[len * 4 + 1] = (short) speed;
                        break;
                    case 2:
                        anim = 1;
                        if (!active)
                        {
                            addSpriteSlot(2, bulletPositions[len * 4 + 2], bulletPositions[len * 4 + 3], 0, 0);
                        }
                        // fan the shots out around the aiming direction
                        speed = (animSpeed + (5 - bulletsToSpawn) / 2 * ((bulletsToSpawn % 2) == 0 ? -1 : 1) + 24) % 24;
                        bulletPositions[len * 4 + 1] = (short) (speed + 256 * 5);
                        break;
                    case 3:
                        if (!active) addSpriteSlot(1, bulletPositions[len * 4 + 2], bulletPositions[len * 4 + 3], 0, 0);
                        if (speed != 0 && speed != 12)
                        {
                            if (speed == 6 || speed == 18)
                            {
                                anim = 5;
                            }
                            else
                            {
                                anim = 7;
                            }
                        }
                        else
                        {
                            anim = 3;
                        }
                        // All five shots share one direction. The high byte counts down 4 to 0, so
                        // each shot carries a different value.
                        bulletPositions[len * 4 + 1] = (short) (speed + 256 * bulletsToSpawn);
                        break;
                    case 4:
                        if(!active) addSpriteSlot(3, bulletPositions[len * 4 + 2], bulletPositions[len * 4 + 3], 0, 0);
                        buffer[len] = 0;
                        // fall through
                    case 5:
                        if (speed == 6)
                        {
                            anim = 9;
                        }
                        else if (speed == 2 || speed == 3 || speed == 10 || speed == 9)
                        {
                            anim = 10;
                        }
                        else if (speed == 0 || speed == 12)
                        {
                            anim = 11;
                        }
                        else if (speed == 14 || speed == 21 || speed == 22 || speed == 15)
                        {
                            anim = 12;
                        }
                        else if (speed == 18)
                        {
                            anim = 13;
                        }
                        // Type 5 reuses type 4's direction table shifted by five animations. A
                        // direction in none of the lists keeps anim at 0.
                        anim += (type - 4) * 5;
                        if (type == 4)
                        {
                            bulletPositions[len * 4 + 1] = (short) speed;
                            // Successive shots are staggered by 0, 2 or 4 pixels. With an interval
                            // of 4 and animLoop 8 the shot is lowered 4.
                            bulletPositions[len * 4 + 3] += animLoop / fireIntervals[type - 1] % 3 * 2;
                        }
                        else
                        {
                            // Directions 0, 6, 12 and 18 get high byte 16, and all others get 20.
                            if (speed % 6 == 0)
                            {
                                bulletPositions[len * 4 + 1] = (short) (speed + 256 * 16);
                            }
                            else
                            {
                                bulletPositions[len * 4 + 1] = (short) (speed + 256 * 20);
                            }
                        }
                        break;
                    case 6:
                        if (active)
                        {
                            if (bossPhase < 4)
                            {
                                anim = 19;
                            }
                            else if (bossPhase < 6)
                            {
                                anim = 20;
                            }
                            else
                            {
                                anim = 21;
                            }
                        }
                        else
                        {
                            if (bossPhase == 1)
                            {
                                anim = 19;
                            }
                            else if (bossPhase < 4)
                            {
                                anim = 20;
                            }
                            else if (bossPhase < 6)
                            {
                                anim = 21;
                            }
                            else if (bossPhase == 6)
                            {
                                anim = 22;
                            }
                            else
                            {
                                anim = 23;
                            }
                        }
                        // The high byte runs 0..6 with the shot count.
                        bulletPositions[len * 4 + 1] = (short) (speed + 256 * (bossPhase - 1));
                        break;
                    case 7:
                        bulletPositions[len * 4 + 1] = (short) (speed + 256 * 10);
                        break;

                    default:
                        break;
                    }
                    // The type byte is written last. A nonzero high byte is what marks the slot as
                    // taken for the scans above and in allocSprite.
                    bulletPositions[len * 4 + 0] = (short) ((type << 8) + anim);
                    // In stage 2 each shot records whether it was fired during jumpPhase 1.
                    if (stage == 2)
                    {
                        if (jumpPhase == 1)
                        {
                            enemyAlive[len] = true;
                        }
                        else
                        {
                            enemyAlive[len] = false;
                        }
                    }
                    if (bulletsToSpawn <= 0)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Takes the first free slot from 6 to 19 as type 9, anim 0, with the direction in the high
     * byte of word 1. Returns the slot index, or -1 when all are taken. glyphData holds six x
     * offsets then six y offsets, so direction runs 0..5.
     */
    public int allocSprite(int direction, int EnemyX, int EnemyY)
    {//allocate sprite slot
        for (int i = 6; i < 20; i++)
        {
            if (bulletPositions[i * 4 + 0] >> 8 == 0)
            {
                bulletPositions[i * 4 + 0] = 0x900;
                bulletPositions[i * 4 + 1] = (short) (direction << 8);
                bulletPositions[i * 4 + 2] = (short) (EnemyX + glyphData[direction]); // X offset for this direction
                bulletPositions[i * 4 + 3] = (short) (EnemyY + glyphData[6 + direction]); // Y offset for this direction
                return i;
            }
        }
        return -1;
    }

    /**
     * Each slot has four words. Word 0 holds the set in its high byte and the frame in its low
     * byte, and -1 marks a free slot. Word 1 holds speed in the low byte and angle in the high
     * byte. Words 2 and 3 are x and y.
     */
    public void updateSprites()
    {
        int spriteId;
        for (int i = 0; i < 20; i++)
        {
            if (animationDelays[i * 4 + 0] == -1)
            {
                continue;
            }
            switch (animationDelays[i * 4 + 0] >> 8)
            {
            case 0:
            case 1:
                // follow the hero's attach point for the current animation frame
                animationDelays[i * 4 + 2] = (short) (playerX + dialogText[heroState >> 8 & 0x0f][(animFrames[heroState >> 8 & 0x0f][heroState & 0xff][stepIndex] & 0xff) * 2 + 0] * (facingRight ? 1 : -1));
                animationDelays[i * 4 + 3] = (short) (playerY + dialogText[heroState >> 8 & 0x0f][(animFrames[heroState >> 8 & 0x0f][heroState & 0xff][stepIndex] & 0xff) * 2 + 1]);
                break;
            case 4:
                // This pins y 8 below object 0 in spriteState.
                animationDelays[i * 4 + 3] = (short) (spriteState[4] + 8);
                break;
            case 54:
                // At its last frame set 54 turns into set 16 at frame 0 and skips the rest of this
                // tick.
                if ((animationDelays[i * 4 + 0] & 0xff) == animationFrames[0].length - 1)
                {
                    animationDelays[i * 4 + 0] = 0x1000;
                    continue;
                }
                // fall through
            case 55:
                if (checkRectCollision(animationDelays[i * 4 + 2] - 8, animationDelays[i * 4 + 2] + 8, animationDelays[i * 4 + 3] - 8, animationDelays[i * 4 + 3] + 8))
                {
                    // Touching the 16-pixel box hurts the hero only while blockedTicks is 0.
                    if (blockedTicks == 0)
                    {
                        beginDying();
                    }
                }
                for (int k = 8; k < 20; k++)
                {  // clear the low byte of every object overlapping this effect
                    if (spriteState[k * 5 + 0] != 0 && (spriteState[k * 5 + 0] & 0xff) > 0)
                    {
                        byte[] offsets;
                        byte velocity;
                        if (spriteState[k * 5 + 0] >> 8 == 31)
                        {
                            offsets = bossExtraA;
                            velocity = altPathSteps[spriteState[k * 5 + 2] >> 8][spriteState[k * 5 + 2] & 0xff];
                        }
                        else
                        {
                            offsets = enemyHitBoxes;
                            velocity = pathTable[spriteState[k * 5 + 2] >> 8][spriteState[k * 5 + 2] & 0xff];
                        }
                        int dir;
                        if (cosine(spriteState[k * 5 + 1] >> 8) <= 0)
                        {
                            dir = 1;
                        }
                        else
                        {
                            dir = -1;
                        }
                        // The x edges come from hit box entries 0 and 2. When dir is -1 they are
                        // swapped and negated so the box mirrors with facing. The y edges use
                        // entries 1 and 3.
                        if (intersects(spriteState[k * 5 + 3] + offsets[velocity * 4 + 1 - dir] * dir,
                                spriteState[k * 5 + 3] + offsets[velocity * 4 + 1 + dir] * dir,
                                spriteState[k * 5 + 4] + offsets[velocity * 4 + 1],
                                spriteState[k * 5 + 4] + offsets[velocity * 4 + 3],
                                animationDelays[i * 4 + 2] - 8,
                                animationDelays[i * 4 + 2] + 8,
                                animationDelays[i * 4 + 3] - 8,
                                animationDelays[i * 4 + 3] + 8))
                        {
                            spriteState[k * 5 + 0] &= 0xff00;

                        }
                    }
                }
                break;
            case 17:
                if ((animationDelays[i * 4 + 0] & 0xff) >= animFrames3[animationDelays[i * 4 + 0] >> 8].length - 1)
                {
                    // The set holds its last frame until its tick count passes 18, then frees
                    // itself and hands off through classifyMove. In phase 1 choice 7 becomes 1,
                    // and the y passed is lowered 8 in place.
                    if ((animationDelays[i * 4 + 1] & 0xff) > 18)
                    {
                        animationDelays[i * 4 + 0] = -1;
                        int next = nextRandomLimit(7) + 1;
                        if (phase == 1 && next == 7)
                        {
                            next = 1;
                        }
                        classifyMove(next, animationDelays[i * 4 + 2], animationDelays[i * 4 + 3] += 8, 6, next + 2);
                    }
                }
                else
                {
                    animationDelays[i * 4 + 0]++;
                }
                animationDelays[i * 4 + 1]++;
                if ((animationDelays[i * 4 + 1] & 0xff) % 3 == 0)
                {
                    addSpriteSlot(5, animationDelays[i * 4 + 2] + (nextRandomLimit(4) * 8) - 16, animationDelays[i * 4 + 3] + (nextRandomLimit(4) * 8) - 16, 6, 0);
                }
                // This skips the shared movement, frame advance and culling, as sets 52, 53 and 50
                // also do.
                continue;
            case 22:
                animationDelays[i * 4 + 2] += 2;
                break;
            case 52:
            case 53:
                animationDelays[i * 4 + 2] -= animationDelays[i * 4 + 1] & 0xff;
                animationDelays[i * 4 + 3] += 8;
                // The sprite falls 8 per tick. Reaching y 200 replaces it with set 51, keeping the
                // angle, at speed 8.
                if (animationDelays[i * 4 + 3] >= 200)
                {
                    animationDelays[i * 4 + 0] = -1;
                    addSpriteSlot(51, animationDelays[i * 4 + 2], animationDelays[i * 4 + 3], animationDelays[i * 4 + 1] >> 8, 8);
                }
                continue;
            case 24:
                if (animationDelays[i * 4 + 2] > 16 && (animationDelays[i * 4 + 0] & 0xff) == animFrames3[animationDelays[i * 4 + 0] >> 8].length - 2)
                {
                    // While x is above 16 the frame is stepped back here and forward again below,
                    // which holds the second-to-last frame.
                    animationDelays[i * 4 + 0]--;
                }
                break;
            case 16:
                if ((animationDelays[i * 4 + 0] & 0xff) == animFrames3[16].length - 1)
                {
                    // 0x3700 restarts the slot as set 55 at frame 0.
                    animationDelays[i * 4 + 0] = 0x3700;
                    continue;
                }
                break;
            case 50:
                animationDelays[i * 4 + 2] += (animationDelays[i * 4 + 1] & 0xff) * cosine(animationDelays[i * 4 + 1] >> 8) / 1000;
                animationDelays[i * 4 + 3] -= (animationDelays[i * 4 + 1] & 0xff) * sine(animationDelays[i * 4 + 1] >> 8) / 1000;
                if (animationDelays[i * 4 + 3] >= 200)
                {
                    if (animationDelays[i * 4 + 3] == 200)
                    {
                        animationDelays[i * 4 + 0] = -1;
                        continue;
                    }
                    // Landing past 200 bounces back under it, so 205 becomes 194, while exactly
                    // 200 frees the slot. This set skips the frame advance and screen culling
                    // below.
                    animationDelays[i * 4 + 3] = (short) (199 - animationDelays[i * 4 + 3] % 200);
                }
                continue;
            default:
                break;
            }
            if ((animationDelays[i * 4 + 1] & 0xff) > 0)
            {
                // Movement is speed times the angle's cosine or sine over 1000, so speed 4 with a
                // value of 500 moves 2 pixels.
                animationDelays[i * 4 + 2] += (animationDelays[i * 4 + 1] & 0xff) * cosine(animationDelays[i * 4 + 1] >> 8) / 1000;
                animationDelays[i * 4 + 3] -= (animationDelays[i * 4 + 1] & 0xff) * sine(animationDelays[i * 4 + 1] >> 8) / 1000;
            }
            animationDelays[i * 4 + 0]++;
            // free the slot when its animation ends or it leaves the screen
            if (animationDelays[i * 4 + 0] >> 8 > 50)
            {
                spriteId = animationDelays[i * 4 + 0] >> 8;
                // Sets above 50 are grouped four per stage, so in stage 2 set 55 reads
                // animationFrames[1]. drawSprite uses the same remapping.
                if ((animationDelays[i * 4 + 0] & 0xff) >= animationFrames[spriteId - 50 - (stage - 1) * 4].length || animationDelays[i * 4 + 2] > cameraX + 240 + 16 || animationDelays[i * 4 + 2] < cameraX - 16 || animationDelays[i * 4 + 3] > cameraY + 224 + 16 || animationDelays[i * 4 + 3] < cameraY - 16)
                {

                    animationDelays[i * 4 + 0] = -1;
                }
            }
            else
            {
                spriteId = animationDelays[i * 4 + 0] >> 8;
                // The slot is freed once the frame runs past the set's length or the sprite is
                // more than 16 pixels outside the 240 by 224 view.
                if ((animationDelays[i * 4 + 0] & 0xff) >= animFrames3[spriteId].length || animationDelays[i * 4 + 2] > cameraX + 240 + 16 || animationDelays[i * 4 + 2] < cameraX - 16 || animationDelays[i * 4 + 3] > cameraY + 224 + 16 || animationDelays[i * 4 + 3] < cameraY - 16)
                {

                    animationDelays[i * 4 + 0] = -1;
                }
            }
        }
    }

    public void paintSprites(Graphics g)
    {
        for (int i = 0; i < 20; i++)
        {
            // In stage 2 with the boss active, slots whose cellHit equals active2 are not drawn.
            if (animationDelays[i * 4 + 0] != -1 && (stage != 2 || !bossActive || active2 != cellHit[i]))
            {
                drawSprite(g, animationDelays[i * 4 + 0] >> 8, animationDelays[i * 4 + 2] - cameraX, animationDelays[i * 4 + 3] - cameraY, animationDelays[i * 4 + 0] & 0xff, false);
            }
        }
        // drawSprite leaves the clip on the last part it drew, so it is reset to the full screen
        // here.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void drawSprite(Graphics g, int set, int x, int y, int palette, boolean directdraw)
    {
        Image src;
        byte[] sdata_header;
        byte[][] sdata_ref;
        byte[][] sdata_frame;
        byte[] parts;
        int i;
        if (set < 50)
        {
            src = spriteSheet;
            sdata_header = effectHeaders;
            sdata_ref = effectFrames;
            sdata_frame = animFrames3;
        }
        else
        {
            src = effectFrameImage;
            sdata_header = effectFrameHeaders;
            sdata_ref = animationTable;
            sdata_frame = animationFrames;
            set -= 50 + (stage - 1) * 4;
        }
        // each part is: image rectangle index, x offset, y offset
        parts = sdata_ref[sdata_frame[set][palette]];
        for (palette = 0; palette < parts.length / 3; palette++)
        {
            i = parts[palette * 3] * 4;
            int xx = x * 1 + parts[palette * 3 + 1];
            int yy = y * 1 + parts[palette * 3 + 2];
            if (directdraw)
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                // The x passed here works out to x minus the part offset minus the part width,
                // which mirrors the part around x. This path clips to the whole screen instead of
                // to each rectangle.
                drawDirect(g, src, sdata_header[i + 0] & 0xff, sdata_header[i + 1] & 0xff, sdata_header[i + 2], sdata_header[i + 3], 2, xx - (sdata_header[i + 2] + parts[palette * 3 + 1] * 2), yy, 0);
            }
            else
            {
                // Clipping to the part's size and shifting the whole sheet by the rectangle's
                // source corner shows only that rectangle at xx, yy.
                g.setClip(xx, yy, sdata_header[i + 2], sdata_header[i + 3]);
                g.drawImage(src, xx - (sdata_header[i + 0] & 0xff), yy - (sdata_header[i + 1] & 0xff), 0);
            }
        }
    }
}
