import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable
{
    int screenWidth;
    int screenHeight;
    int keyCode;
    public DirectGraphics directGraphics;
    int level;
    int score;
    byte subState;
    Graphics bufferGraphics;
    int stage;
    int lives;
    int currentLevel;
    int eventIndex;
    int idleCounter;
    boolean levelComplete;
    byte hashA;
    byte hashB;
    boolean bossDefeated;
    boolean[] enemyActive;
    boolean[] enemyDead;
    boolean active;
    byte[][][] animOffsets;
    byte[][] hitBoxes;
    int playerX;
    int playerY;
    int playerHealth;
    boolean playerFacingRight;
    int playerVelocityX;
    int playerVelocityY;
    byte playerWeapon;
    byte playerState;
    boolean hasShield;
    boolean onGround;
    short[] playerOffsets;
    byte bulletCount;
    byte bulletType;
    byte bulletSpeed;
    byte[] bulletDirection;
    byte[] bulletLife;
    byte maxBullets;
    byte[] bulletTypes;
    boolean bulletsLoaded;
    byte weaponLevel;
    Image bulletImage;
    byte[] bulletFrameIds;
    byte[][] bulletFrames;
    byte[][] bulletBoxes;
    Image enemySheet;
    byte[] enemyFrameIds;
    byte[][] enemyFrames;
    byte[][] enemyBoxes;
    short[] enemyOffsets;
    byte[][] bossBoxes;
    byte[] bossAnimation;
    byte[][] itemBoxes;
    byte[] itemTypes;
    short[] itemPositions;

    public void spawnBullets()
    {
        byte type;
        int len;
        int bulletsToSpawn;
        int speed;
        int anim;
        type = bulletCount;
        len = 0;
        anim = 0;
        // The 0x80 bit of keyCode is a one-shot request that is cleared here. In hero state
        // 23 it turns this call into weapon 7 with speed 0.
        if ((keyCode & 0x80) != 0)
        {
            keyCode &= ~0x80;
            if (playerX == 23)
            {
                type = 7;
                bulletType = 0;
                anim = 24;
                weaponLevel = 16;
            }
        }
        // bulletSpeed cycles through 0..119. The negative test catches the byte wrapping past 127.
        if (++bulletSpeed >= 120 || bulletSpeed < 0)
        {
            bulletSpeed = 0;
        }
        if (hasShield || (onGround || !bulletsLoaded) && type != 7)
        {
            // Parking the counter at 119 makes the next firing tick wrap it to 0. Since 0 is a
            // multiple of every interval, a shot leaves on the first frame that fire is held
            // again.
            bulletSpeed = 119;
        }
        else
        {
            // These hero states spawn nothing. If weapon 6 has shots counted, resetObjects runs
            // first.
            if (playerX == 16640 || playerX == 16641 || playerX == 16642 || playerX == 20744)
            {
                if (maxBullets != 0 && type == 6)
                {
                    resetObjects();
                }
                return;
            }
            // weapon 6 fills the first seven slots one shot at a time, the others use slots 6 to 19
            if (type == 6)
            {
                // maxBullets counts weapon 6 shots up to seven and only advances while the slot it
                // names is free. The shot itself still takes the first free slot from 0.
                if (maxBullets < 7 && playerOffsets[maxBullets * 4 + 0] == 0)
                {
                    maxBullets++;
                }
                else
                {
                    return;
                }
            }
            else
            {
                // Other weapons fire only when bulletSpeed is a multiple of their interval. They
                // scan from slot 6, so slots 0 to 5 stay with weapon 6.
                if (bulletSpeed % bulletDirection[type - 1] <= 0)
                {
                    len = 6;
                }
                else
                {
                    return;
                }
            }
            speed = bulletType;
            bulletsToSpawn = 1;
            if (type == 2 || type == 3)
            {
                bulletsToSpawn = 5;
            }
            for (; len < 20; len++)
            {

                if (playerOffsets[len * 4 + 0] >> 8 == 0)
                {
                    // The muzzle x offset is mirrored by facing, but the y offset is not.
                    playerOffsets[len * 4 + 2] = (short) (playerVelocityX + hitBoxes[playerX >> 8 & 0x0f][playerHealth * 2 + 0] * (playerFacingRight ? 1 : -1));
                    playerOffsets[len * 4 + 3] = (short) (playerVelocityY + hitBoxes[playerX >> 8 & 0x0f][playerHealth * 2 + 1]);
                    bulletsToSpawn--;
                    switch (type)
                    {
                    case 1:
                        if (!bossDefeated)
                        {
                            addSpriteSlot(0, playerOffsets[len * 4 + 2], playerOffsets[len * 4 + 3], 0, 0);
                        }
                        playerOffsets[len * 4 + 1] = (short) speed;
                        break;
                    case 2:
                        anim = 1;
                        if (!bossDefeated)
                        {
                            addSpriteSlot(2, playerOffsets[len * 4 + 2], playerOffsets[len * 4 + 3], 0, 0);
                        }
                        // fan the shots out around the aiming direction
                        speed = (bulletType + (5 - bulletsToSpawn) / 2 * ((bulletsToSpawn % 2) == 0 ? -1 : 1) + 24) % 24;
                        playerOffsets[len * 4 + 1] = (short) (speed + 256 * 5);
                        break;
                    case 3:
                        if (!bossDefeated) addSpriteSlot(1, playerOffsets[len * 4 + 2], playerOffsets[len * 4 + 3], 0, 0);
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
                        playerOffsets[len * 4 + 1] = (short) (speed + 256 * bulletsToSpawn);
                        break;
                    case 4:
                        if(!bossDefeated) addSpriteSlot(3, playerOffsets[len * 4 + 2], playerOffsets[len * 4 + 3], 0, 0);
                        bulletTypes[len] = 0;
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
                            playerOffsets[len * 4 + 1] = (short) speed;
                            // Successive shots are staggered by 0, 2 or 4 pixels. With an interval
                            // of 4 and bulletSpeed 8 the shot is lowered 4.
                            playerOffsets[len * 4 + 3] += bulletSpeed / bulletDirection[type - 1] % 3 * 2;
                        }
                        else
                        {
                            // Directions 0, 6, 12 and 18 get high byte 16, and all others get 20.
                            if (speed % 6 == 0)
                            {
                                playerOffsets[len * 4 + 1] = (short) (speed + 256 * 16);
                            }
                            else
                            {
                                playerOffsets[len * 4 + 1] = (short) (speed + 256 * 20);
                            }
                        }
                        break;
                    case 6:
                        if (bossDefeated)
                        {
                            if (maxBullets < 4)
                            {
                                anim = 19;
                            }
                            else if (maxBullets < 6)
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
                            if (maxBullets == 1)
                            {
                                anim = 19;
                            }
                            else if (maxBullets < 4)
                            {
                                anim = 20;
                            }
                            else if (maxBullets < 6)
                            {
                                anim = 21;
                            }
                            else if (maxBullets == 6)
                            {
                                anim = 22;
                            }
                            else
                            {
                                anim = 23;
                            }
                        }
                        // The high byte runs 0..6 with the shot count.
                        playerOffsets[len * 4 + 1] = (short) (speed + 256 * (maxBullets - 1));
                        break;
                    case 7:
                        playerOffsets[len * 4 + 1] = (short) (speed + 256 * 10);
                        break;

                    default:
                        break;
                    }
                    // The type byte is written last. A nonzero high byte is what marks the slot as
                    // taken for the scans above and in allocSprite.
                    playerOffsets[len * 4 + 0] = (short) ((type << 8) + anim);
                    // In stage 2 each shot records whether it was fired during playerState 1.
                    if (hashA == 2)
                    {
                        if (playerState == 1)
                        {
                            enemyActive[len] = true;
                        }
                        else
                        {
                            enemyActive[len] = false;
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
     * byte of word 1. Returns the slot index, or -1 when all are taken. bulletLife holds six x
     * offsets then six y offsets, so direction runs 0..5.
     */
    public int allocSprite(int direction, int EnemyX, int EnemyY)
    {//allocate sprite slot
        for (int i = 6; i < 20; i++)
        {
            if (playerOffsets[i * 4 + 0] >> 8 == 0)
            {
                playerOffsets[i * 4 + 0] = 0x900;
                playerOffsets[i * 4 + 1] = (short) (direction << 8);
                playerOffsets[i * 4 + 2] = (short) (EnemyX + bulletLife[direction]); // X offset for this direction
                playerOffsets[i * 4 + 3] = (short) (EnemyY + bulletLife[6 + direction]); // Y offset for this direction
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
            if (enemyOffsets[i * 4 + 0] == -1)
            {
                continue;
            }
            switch (enemyOffsets[i * 4 + 0] >> 8)
            {
            case 0:
            case 1:
                // follow the hero's attach point for the current animation frame
                enemyOffsets[i * 4 + 2] = (short) (playerVelocityX + hitBoxes[playerX >> 8 & 0x0f][(animOffsets[playerX >> 8 & 0x0f][playerX & 0xff][playerY] & 0xff) * 2 + 0] * (playerFacingRight ? 1 : -1));
                enemyOffsets[i * 4 + 3] = (short) (playerVelocityY + hitBoxes[playerX >> 8 & 0x0f][(animOffsets[playerX >> 8 & 0x0f][playerX & 0xff][playerY] & 0xff) * 2 + 1]);
                break;
            case 4:
                // This pins y 8 below object 0 in itemPositions.
                enemyOffsets[i * 4 + 3] = (short) (itemPositions[4] + 8);
                break;
            case 54:
                // At its last frame set 54 turns into set 16 at frame 0 and skips the rest of this
                // tick.
                if ((enemyOffsets[i * 4 + 0] & 0xff) == enemyBoxes[0].length - 1)
                {
                    enemyOffsets[i * 4 + 0] = 0x1000;
                    continue;
                }
                // fall through
            case 55:
                if (checkRectCollision(enemyOffsets[i * 4 + 2] - 8, enemyOffsets[i * 4 + 2] + 8, enemyOffsets[i * 4 + 3] - 8, enemyOffsets[i * 4 + 3] + 8))
                {
                    // Touching the 16-pixel box hurts the hero only while playerWeapon is 0.
                    if (playerWeapon == 0)
                    {
                        beginDying();
                    }
                }
                for (int k = 8; k < 20; k++)
                {  // clear the low byte of every object overlapping this effect
                    if (itemPositions[k * 5 + 0] != 0 && (itemPositions[k * 5 + 0] & 0xff) > 0)
                    {
                        byte[] offsets;
                        byte velocity;
                        if (itemPositions[k * 5 + 0] >> 8 == 31)
                        {
                            offsets = itemTypes;
                            velocity = itemBoxes[itemPositions[k * 5 + 2] >> 8][itemPositions[k * 5 + 2] & 0xff];
                        }
                        else
                        {
                            offsets = bossAnimation;
                            velocity = bossBoxes[itemPositions[k * 5 + 2] >> 8][itemPositions[k * 5 + 2] & 0xff];
                        }
                        int dir;
                        if (cosine(itemPositions[k * 5 + 1] >> 8) <= 0)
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
                        if (intersects(itemPositions[k * 5 + 3] + offsets[velocity * 4 + 1 - dir] * dir,
                                itemPositions[k * 5 + 3] + offsets[velocity * 4 + 1 + dir] * dir,
                                itemPositions[k * 5 + 4] + offsets[velocity * 4 + 1],
                                itemPositions[k * 5 + 4] + offsets[velocity * 4 + 3],
                                enemyOffsets[i * 4 + 2] - 8,
                                enemyOffsets[i * 4 + 2] + 8,
                                enemyOffsets[i * 4 + 3] - 8,
                                enemyOffsets[i * 4 + 3] + 8))
                        {
                            itemPositions[k * 5 + 0] &= 0xff00;

                        }
                    }
                }
                break;
            case 17:
                if ((enemyOffsets[i * 4 + 0] & 0xff) >= bulletBoxes[enemyOffsets[i * 4 + 0] >> 8].length - 1)
                {
                    // The set holds its last frame until its tick count passes 18, then frees
                    // itself and hands off through classifyMove. In phase 1 choice 7 becomes 1,
                    // and the y passed is lowered 8 in place.
                    if ((enemyOffsets[i * 4 + 1] & 0xff) > 18)
                    {
                        enemyOffsets[i * 4 + 0] = -1;
                        int next = nextRandomLimit(7) + 1;
                        if (hashB == 1 && next == 7)
                        {
                            next = 1;
                        }
                        classifyMove(next, enemyOffsets[i * 4 + 2], enemyOffsets[i * 4 + 3] += 8, 6, next + 2);
                    }
                }
                else
                {
                    enemyOffsets[i * 4 + 0]++;
                }
                enemyOffsets[i * 4 + 1]++;
                if ((enemyOffsets[i * 4 + 1] & 0xff) % 3 == 0)
                {
                    addSpriteSlot(5, enemyOffsets[i * 4 + 2] + (nextRandomLimit(4) * 8) - 16, enemyOffsets[i * 4 + 3] + (nextRandomLimit(4) * 8) - 16, 6, 0);
                }
                // This skips the shared movement, frame advance and culling, as sets 52, 53 and 50
                // also do.
                continue;
            case 22:
                enemyOffsets[i * 4 + 2] += 2;
                break;
            case 52:
            case 53:
                enemyOffsets[i * 4 + 2] -= enemyOffsets[i * 4 + 1] & 0xff;
                enemyOffsets[i * 4 + 3] += 8;
                // The sprite falls 8 per tick. Reaching y 200 replaces it with set 51, keeping the
                // angle, at speed 8.
                if (enemyOffsets[i * 4 + 3] >= 200)
                {
                    enemyOffsets[i * 4 + 0] = -1;
                    addSpriteSlot(51, enemyOffsets[i * 4 + 2], enemyOffsets[i * 4 + 3], enemyOffsets[i * 4 + 1] >> 8, 8);
                }
                continue;
            case 24:
                if (enemyOffsets[i * 4 + 2] > 16 && (enemyOffsets[i * 4 + 0] & 0xff) == bulletBoxes[enemyOffsets[i * 4 + 0] >> 8].length - 2)
                {
                    // While x is above 16 the frame is stepped back here and forward again below,
                    // which holds the second-to-last frame.
                    enemyOffsets[i * 4 + 0]--;
                }
                break;
            case 16:
                if ((enemyOffsets[i * 4 + 0] & 0xff) == bulletBoxes[16].length - 1)
                {
                    // 0x3700 restarts the slot as set 55 at frame 0.
                    enemyOffsets[i * 4 + 0] = 0x3700;
                    continue;
                }
                break;
            case 50:
                enemyOffsets[i * 4 + 2] += (enemyOffsets[i * 4 + 1] & 0xff) * cosine(enemyOffsets[i * 4 + 1] >> 8) / 1000;
                enemyOffsets[i * 4 + 3] -= (enemyOffsets[i * 4 + 1] & 0xff) * sine(enemyOffsets[i * 4 + 1] >> 8) / 1000;
                if (enemyOffsets[i * 4 + 3] >= 200)
                {
                    if (enemyOffsets[i * 4 + 3] == 200)
                    {
                        enemyOffsets[i * 4 + 0] = -1;
                        continue;
                    }
                    // Landing past 200 bounces back under it, so 205 becomes 194, while exactly
                    // 200 frees the slot. This set skips the frame advance and screen culling
                    // below.
                    enemyOffsets[i * 4 + 3] = (short) (199 - enemyOffsets[i * 4 + 3] % 200);
                }
                continue;
            default:
                break;
            }
            if ((enemyOffsets[i * 4 + 1] & 0xff) > 0)
            {
                // Movement is speed times the angle's cosine or sine over 1000, so speed 4 with a
                // value of 500 moves 2 pixels.
                enemyOffsets[i * 4 + 2] += (enemyOffsets[i * 4 + 1] & 0xff) * cosine(enemyOffsets[i * 4 + 1] >> 8) / 1000;
                enemyOffsets[i * 4 + 3] -= (enemyOffsets[i * 4 + 1] & 0xff) * sine(enemyOffsets[i * 4 + 1] >> 8) / 1000;
            }
            enemyOffsets[i * 4 + 0]++;
            // free the slot when its animation ends or it leaves the screen
            if (enemyOffsets[i * 4 + 0] >> 8 > 50)
            {
                spriteId = enemyOffsets[i * 4 + 0] >> 8;
                // Sets above 50 are grouped four per stage, so in stage 2 set 55 reads
                // enemyBoxes[1]. drawSprite uses the same remapping.
                if ((enemyOffsets[i * 4 + 0] & 0xff) >= enemyBoxes[spriteId - 50 - (hashA - 1) * 4].length || enemyOffsets[i * 4 + 2] > stage + 240 + 16 || enemyOffsets[i * 4 + 2] < stage - 16 || enemyOffsets[i * 4 + 3] > lives + 224 + 16 || enemyOffsets[i * 4 + 3] < lives - 16)
                {

                    enemyOffsets[i * 4 + 0] = -1;
                }
            }
            else
            {
                spriteId = enemyOffsets[i * 4 + 0] >> 8;
                // The slot is freed once the frame runs past the set's length or the sprite is
                // more than 16 pixels outside the 240 by 224 view.
                if ((enemyOffsets[i * 4 + 0] & 0xff) >= bulletBoxes[spriteId].length || enemyOffsets[i * 4 + 2] > stage + 240 + 16 || enemyOffsets[i * 4 + 2] < stage - 16 || enemyOffsets[i * 4 + 3] > lives + 224 + 16 || enemyOffsets[i * 4 + 3] < lives - 16)
                {

                    enemyOffsets[i * 4 + 0] = -1;
                }
            }
        }
    }

    public void paintSprites(Graphics g)
    {
        for (int i = 0; i < 20; i++)
        {
            // In stage 2 with levelComplete set, slots whose enemyDead equals active are not drawn.
            if (enemyOffsets[i * 4 + 0] != -1 && (hashA != 2 || !levelComplete || active != enemyDead[i]))
            {
                drawSprite(g, enemyOffsets[i * 4 + 0] >> 8, enemyOffsets[i * 4 + 2] - stage, enemyOffsets[i * 4 + 3] - lives, enemyOffsets[i * 4 + 0] & 0xff, false);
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
            src = bulletImage;
            sdata_header = bulletFrameIds;
            sdata_ref = bulletFrames;
            sdata_frame = bulletBoxes;
        }
        else
        {
            src = enemySheet;
            sdata_header = enemyFrameIds;
            sdata_ref = enemyFrames;
            sdata_frame = enemyBoxes;
            set -= 50 + (hashA - 1) * 4;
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
